/*
 * Wrapper that hides its empty label and configures the inner scroll picker from a duration
 * restriction and an optional existing ticket. emptyView and scrollView are filled by
 * TimePickerView_ and must be set before bind is called.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.skanpark.interfaces.OnTimePickerChangedListener;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketTypeDurationRestriction;

public class TimePickerView extends LinearLayout {

    protected TextView emptyView;
    protected TimePickerScrollView scrollView;

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerView(Context context) {
        super(context);
    }

    /**
     * Rebuilds the picker on every call. The maximum is raised by the ticket's duration, and that
     * duration becomes the lowest selectable value: a 60-minute ticket with limits 15 to 240 gives
     * limits 15 to 300, starting at 60. Without a ticket the offset is 0, and in the layout editor
     * the picker is left untouched.
     */
    public void bind(TicketTypeDurationRestriction durationRestriction, Ticket ticket) {
        emptyView.setVisibility(View.GONE);
        if (!this.isInEditMode()) {
            scrollView.removeAllViews();
            int minValue = ticket != null ? ticket.getDuration() : 0;
            TicketTypeDurationRestriction adjustedDurationRestriction = new TicketTypeDurationRestriction(durationRestriction.getMinMinutes(), minValue + durationRestriction.getMaxMinutes());
            scrollView.setFeatureItems(adjustedDurationRestriction, minValue);
        }
    }

    public void setTimePickerListener(OnTimePickerChangedListener listener) {
        this.scrollView.setTimePickerListener(listener);
    }

}
