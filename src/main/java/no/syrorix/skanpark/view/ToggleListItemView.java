/*
 * Row with a title, a subtitle and a switch that reports user toggles to a listener; tapping
 * anywhere on the row flips the switch. isListening mutes the callback while bind sets the checked
 * state, so only changes made after binding reach onToggle.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import no.syrorix.skanpark.interfaces.onSwitchButtonToggleListener;

public class ToggleListItemView extends LinearLayout {

    protected TextView title;
    protected TextView subTitleView;
    protected SwitchCompat switchButton;

    protected onSwitchButtonToggleListener listener;
    /**
     * False until the first bind, so toggles before then are not reported.
     */
    private boolean isListening;

    public ToggleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToggleListItemView(Context context) {
        super(context);
    }

    /**
     * Runs after the child views are looked up, so switchButton must already be set.
     */
    protected void init() {
        switchButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if ((listener != null) && isListening) {
                listener.onToggle(isChecked);
            }
        });

        this.setOnClickListener((view) -> switchButton.toggle());
    }

    public void setToggleListener(onSwitchButtonToggleListener listener) {
        this.listener = listener;
    }

    public void bind(String titleString, String subtitleString, boolean checked) {
        title.setText(titleString);
        subTitleView.setText(subtitleString);
        // Muted here so that restoring state from data does not call onToggle.
        isListening = false;
        switchButton.setChecked(checked);
        isListening = true;
        switchButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if ((listener != null) && isListening) {
                listener.onToggle(isChecked);
            }
        });
    }

}
