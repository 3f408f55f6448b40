/*
 * Single cell of a time picker showing a duration given in minutes. Column 0 shows the raw number
 * with the minutes label. Other columns show whole days at or above displayAsDaysThreshold,
 * otherwise whole hours, with a plural label. They fall back to a middle dot with a hidden label
 * when the value is not a whole unit.
 */
package no.syrorix.skanpark.view;

import static no.syrorix.skanpark.util.Time.MINUTES_IN_AN_HOUR;
import static no.syrorix.skanpark.util.Time.MINUTES_IN_A_DAY;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.skanpark.R;

public class TimePickerItemView extends LinearLayout {

    protected TextView timeDigitView;
    protected TextView timeLabelView;
    private int displayAsDaysThreshold;
    private int value;

    public TimePickerItemView(Context context) {
        super(context);
    }

    public TimePickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param column column to bind to
     */
    public TimePickerItemView bind(final int column, final int value, final int displayAsDaysThreshold) {
        // Stored first because getText and getDigit read these fields, not parameters.
        this.displayAsDaysThreshold = displayAsDaysThreshold;
        this.value = value;

        timeDigitView.setText(column == 0 ? Integer.toString(value) : getDigit());
        String labelText = (column == 0) ? getContext().getString(R.string.minute_medium) : getText();
        timeLabelView.setText(labelText);
        // Hidden when empty, which for columns other than 0 means getText found no whole unit.
        timeLabelView.setVisibility(labelText.equals("") ? View.GONE : View.VISIBLE);
        return this;
    }

    private String getText() {
        // Days are chosen once value reaches the threshold. For example, a value of three times
        // MINUTES_IN_AN_HOUR below the threshold gives the hours plural for quantity 3.
        if (displayAsDaysThreshold <= value) {
            if (value % MINUTES_IN_A_DAY == 0)
                return getContext().getResources().getQuantityString(R.plurals.days_plural, value / MINUTES_IN_A_DAY);
        } else {
            if (value % MINUTES_IN_AN_HOUR == 0)
                return getContext().getResources().getQuantityString(R.plurals.hours_plural, value / MINUTES_IN_AN_HOUR);
        }
        return "";
    }

    private String getDigit() {
        if (displayAsDaysThreshold <= value) {
            if (value % MINUTES_IN_A_DAY == 0)
                return "" + value / MINUTES_IN_A_DAY;
        } else {
            if (value % MINUTES_IN_AN_HOUR == 0)
                return "" + value / MINUTES_IN_AN_HOUR;
        }
        // Reached when the value is not a whole number of the chosen unit.
        return getResources().getString(R.string.middle_dot);
    }
}
