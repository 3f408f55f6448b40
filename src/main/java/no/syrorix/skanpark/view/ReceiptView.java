/*
 * Receipt row for one parking ticket showing the zone, plate, duration, total fee, parking and
 * service fee breakdowns with VAT, payment method, purchase time and issuer. bind(TicketWrapper)
 * keeps the wrapper for the map button, shows that button only when a parking position exists, and
 * hands the ticket to bind(Ticket) for the text. The fields are assigned by the subclass after
 * inflation. The click handler reads the stored wrapper, so bind must come before any click.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketWrapper;
import no.syrorix.skanpark.util.FormatTools;

public class ReceiptView extends RelativeLayout implements ViewWrapper.Binder<TicketWrapper> {

    protected TextView zoneName;
    protected TextView licencePlate;
    protected TextView duration;
    protected TextView fee;
    protected TextView parkingFee;
    protected TextView serviceFee;
    protected TextView payment;
    protected TextView issued;
    protected TextView issuerName;
    protected TextView issuerOrgNumber;
    Button showMyParkingPositionButton;

    /**
     * Null until the first bind; the click handler uses it to build the map intent.
     */
    private TicketWrapper ticketWrapper;

    public ReceiptView(Context context) {
        super(context);
    }

    @Override
    public void bind(TicketWrapper tw) {
        ticketWrapper = tw;
        showMyParkingPositionButton.setVisibility(tw.getParkingPosition() == null ? GONE : VISIBLE);
        bind(tw.getTicket());
    }

    public void bind(Ticket ticket) {
        Context context = getContext();
        zoneName.setText(ticket.getName());
        licencePlate.setText(ticket.getRegistrationNumber());
        duration.setText(context.getString(R.string.receipt_duration, FormatTools.getProperDuration(getResources(), ticket.getDuration())));
        fee.setText(getContext().getString(R.string.total_fee) + ": " + FormatTools.monetary(ticket.getPrice().getFullAmount()));
        // fee_breakdown receives the net amount, its VAT amount and the VAT percentage in that
        // order, placed after the fee's label; the service fee line below uses the same pattern.
        parkingFee.setText(getContext().getString(R.string.parking_fee) + ": " + String.format(getResources().getString(R.string.fee_breakdown), FormatTools.monetary(ticket.getPrice().getBasePrice()), FormatTools.monetary(ticket.getPrice().getBasePriceVat()), ticket.getPrice().getBasePriceVatPercentage()));
        serviceFee.setText(getContext().getString(R.string.service_fee) + ": " + String.format(getContext().getString(R.string.fee_breakdown), FormatTools.monetary(ticket.getPrice().getServiceFee()), FormatTools.monetary(ticket.getPrice().getServiceFeeVat()), ticket.getPrice().getServiceFeeVatPercentage()));
        payment.setText(context.getString(R.string.payment_method_key, ticket.getPaymentMethod()));
        issued.setText(context.getString(R.string.payment_issue_time_key, FormatTools.convertServerStringToSlashFormat(ticket.getPurchaseTimeString())));
        // A ticket without an issuer gets the label with an empty name and a blank org number
        // line.
        issuerName.setText(context.getString(R.string.issuer) + ": " + (ticket.getIssuer() != null ? ticket.getIssuer().getName() : ""));
        issuerOrgNumber.setText(ticket.getIssuer() != null ? ticket.getIssuer().getOrgNr() + " MVA" : "");
    }

    protected void onShowMyParkingPositionButtonClick() {
        Intent intent = ticketWrapper.getMapIntent();
        // Starts the intent only when an installed activity can handle it, since startActivity
        // would otherwise throw.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
    }
}
