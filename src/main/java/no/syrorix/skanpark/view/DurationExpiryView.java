/*
 * Shows an expiry time and a validity time together with their labels, without any flipping. The
 * text view fields are assigned by DurationExpiryView_ after inflation.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DurationExpiryView extends LinearLayout {

    protected TextView expiryLabelTextView;
    protected TextView expiryTextView;
    protected TextView validityLabelTextView;
    protected TextView validityTextView;

    public DurationExpiryView(Context context) {
        super(context);
    }

    public DurationExpiryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DurationExpiryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null string shows as "-", and before both text views are found the call has no effect.
     */
    public void setDurationExpiryText(String expiry, String validity) {
        if (validityTextView != null && expiryTextView != null) {
            validityTextView.setText(validity == null ? "-" : validity);
            expiryTextView.setText(expiry == null ? "-" : expiry);
        }
    }
}
