/*
 * Shows either an expiry panel or a duration panel and switches between them on each tap, with
 * setDurationExpiryText() filling both. isFlipped starts false, so the expiry panel is the one
 * shown first.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DurationExpiryFlipView extends LinearLayout {

    protected ViewGroup expiryView;
    protected ViewGroup durationView;
    protected TextView expiryTextView;
    protected TextView validityTextView;

    protected boolean isFlipped;

    public DurationExpiryFlipView(Context context) {
        super(context);
    }

    public DurationExpiryFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DurationExpiryFlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Writes "-" for a null string, and does nothing until both text views have been found.
     */
    public void setDurationExpiryText(String expiry, String validity) {
        if (validityTextView != null && expiryTextView != null) {
            validityTextView.setText(validity == null ? "-" : validity);
            expiryTextView.setText(expiry == null ? "-" : expiry);
        }
    }

    /**
     * Skips the visibility update in the layout editor's preview.
     */
    protected void init() {
        if (!isInEditMode()) {
            updateFlipState();
        }
    }

    private void updateFlipState() {
        expiryView.setVisibility(isFlipped ? View.GONE : View.VISIBLE);
        durationView.setVisibility(isFlipped ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles and applies the change at once, so taps show expiry, then duration, then expiry
     * again.
     */
    protected void onViewClick() {
        isFlipped = !isFlipped;
        updateFlipState();
    }
}
