/*
 * A button-like layout holding a price and a label whose enabled state follows the container's.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayButtonView extends LinearLayout {

    protected TextView priceTextView;
    protected TextView labelTextView;

    public PayButtonView(Context context) {
        super(context);
    }

    public PayButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the state to both text views so their styling changes with it; both fields must be
     * assigned before this is called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        priceTextView.setEnabled(enabled);
        labelTextView.setEnabled(enabled);
    }
}
