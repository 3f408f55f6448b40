/*
 * All three constructors end in the last one, so the overlay looks the same whether it is built in
 * code or inflated from XML. show and hide only switch its visibility.
 */
package no.syrorix.android.architectureutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dimmed overlay with a centred spinner that swallows touches while shown. Hidden by default.
 */
public class ProgressOverlayView extends FrameLayout {

    public ProgressOverlayView(Context context) {
        this(context, null);
    }

    public ProgressOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0x66000000);
        // Being clickable makes the overlay consume touches, so views beneath it get none while it
        // is shown.
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // GONE takes no layout space until show is called.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
