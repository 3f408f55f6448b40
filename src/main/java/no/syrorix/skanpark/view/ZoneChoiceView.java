/*
 * Shows either the chosen ticket type's name and tariff description or a choose-zone prompt, and
 * passes taps on to an OnZoneChoiceClickListener.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.RootResource;
import no.syrorix.skanpark.model.TicketType;

public class ZoneChoiceView extends RelativeLayout {

    protected ViewGroup zoneDetails;
    protected View zoneClickLabel;
    protected TextView zoneName;
    protected TextView zoneDescription;
    private OnZoneChoiceClickListener listener;

    public ZoneChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoneChoiceView(Context context) {
        super(context);
    }

    /**
     * A null ticketType hides the details, shows the click label and puts the prompt text in
     * zoneName. A non-null ticketType must have a tariff group, because its description is read.
     */
    public void bind(TicketType ticketType, RootResource rootResource) {
        zoneDetails.setVisibility((ticketType == null) ? View.GONE : View.VISIBLE);
        zoneClickLabel.setVisibility((ticketType == null) ? View.VISIBLE : View.GONE);
        if (ticketType != null) {
            zoneName.setText(ticketType.getName());
            zoneDescription.setText(ticketType.getTariffGroup().getDescription());
        } else {
            zoneName.setText(R.string.choose_zone_text);
        }
    }

    /**
     * Called by the click wrapper wired in ZoneChoiceView_; when no listener is set, taps do
     * nothing.
     */
    protected void onViewClick() {
        if (listener != null) {
            listener.onZoneChoiceClick();
        }
    }

    public void setZoneChoiceListener(OnZoneChoiceClickListener listener) {
        this.listener = listener;
    }

    public interface OnZoneChoiceClickListener {

        void onZoneChoiceClick();
    }

}
