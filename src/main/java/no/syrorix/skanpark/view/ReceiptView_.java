/*
 * Subclass of ReceiptView that inflates receipt_list_item_view into itself, assigns every receipt
 * TextView and the map button, and wires the button's click to onShowMyParkingPositionButtonClick.
 * The single constructor registers the instance on its own OnViewChangedNotifier. The first
 * onFinishInflate inflates the layout and notifies that notifier, which runs onViewChanged. build
 * constructs the view and calls onFinishInflate, so the view is ready to bind on return.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceiptView_
    extends ReceiptView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation and listener wiring to a single pass however often onFinishInflate is
     * called.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ReceiptView_(Context context) {
        super(context);
        init_();
    }

    public static ReceiptView build(Context context) {
        ReceiptView_ instance = new ReceiptView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.receipt_list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the current static notifier, so this instance's one is swapped in
        // for the call and the prior one restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups run after inflation, so each id resolves within receipt_list_item_view.
        zoneName = ((TextView) hasViews.internalFindViewById(R.id.zone_name));
        licencePlate = ((TextView) hasViews.internalFindViewById(R.id.licence_plate));
        duration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        fee = ((TextView) hasViews.internalFindViewById(R.id.fee));
        parkingFee = ((TextView) hasViews.internalFindViewById(R.id.parking_fee));
        serviceFee = ((TextView) hasViews.internalFindViewById(R.id.service_fee));
        payment = ((TextView) hasViews.internalFindViewById(R.id.payment));
        issued = ((TextView) hasViews.internalFindViewById(R.id.issued));
        issuerName = ((TextView) hasViews.internalFindViewById(R.id.issuer_name));
        issuerOrgNumber = ((TextView) hasViews.internalFindViewById(R.id.issuer_org_number));
        showMyParkingPositionButton = ((Button) hasViews.internalFindViewById(R.id.show_my_parking_position_button));
        // The listener is attached only when the layout has the button. The click forwards to the
        // parent's handler, which reads the wrapper stored by bind.
        if (showMyParkingPositionButton != null) {
            showMyParkingPositionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReceiptView_.this.onShowMyParkingPositionButtonClick();
                }

            });
        }
    }

}
