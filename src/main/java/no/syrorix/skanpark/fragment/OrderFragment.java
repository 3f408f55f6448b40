/*
 * Shows a parking order form with the chosen ticket type (zone), car, duration with expiry time,
 * and price, and starts payment from it. On resume it restores the car and ticket type, either
 * from saved state or by matching stored preference ids against the loaded root resource. It then
 * loads the ticket type's maximum duration in the background and binds the views. A change on the
 * time picker updates the duration text and, half a second later, loads the price for the current
 * ticket type, car and end time. Results from the car list and ticket type list arrive through
 * onCarSelectedResult and onZoneSelected, and a one-minute timer rebinds the views.
 */
package no.syrorix.skanpark.fragment;

import static no.syrorix.skanpark.util.Time.MINUTES_IN_AN_HOUR;
import static no.syrorix.skanpark.util.Time.MINUTES_IN_A_DAY;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.activity.CarListActivity_;
import no.syrorix.skanpark.activity.PaymentActivity_;
import no.syrorix.skanpark.activity.TicketTypeListActivity_;
import no.syrorix.skanpark.dialog.LoginDialogFragment;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.interfaces.OnTimePickerChangedListener;
import no.syrorix.skanpark.model.Amount;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.RootResource;
import no.syrorix.skanpark.model.TicketPriceRequest;
import no.syrorix.skanpark.model.TicketType;
import no.syrorix.skanpark.model.TicketTypeDurationRestriction;
import no.syrorix.skanpark.util.FormatTools;
import no.syrorix.skanpark.util.OrderUtility;
import no.syrorix.skanpark.view.CarChoiceView;
import no.syrorix.skanpark.view.DurationExpiryFlipView;
import no.syrorix.skanpark.view.PayButtonView;
import no.syrorix.skanpark.view.TimePickerView;
import no.syrorix.skanpark.view.ZoneChoiceView;

public class OrderFragment extends TimerFragment implements OnTimePickerChangedListener {
    /**
     * Request codes for startForResult. onActivityResult in the subclass switches on the literal
     * values 0 and 1, so these must stay in step with it.
     */
    private static final int REQUEST_SELECT_CAR = 0;

    private static final int REQUEST_SELECT_TICKET_TYPE = 1;

    protected ZoneChoiceView zoneChoice;
    protected CarChoiceView carView;
    protected TextView priceText;
    protected ProgressBar priceProgress;
    protected DurationExpiryFlipView durationExpiryView;
    protected PayButtonView payButton;
    protected TimePickerView timePickerView;

    protected Car selectedCar;
    protected TicketType selectedTicketType;
    /**
     * Chosen parking length. 0 means none, and bindDurationView then shows no text. It is reset to
     * the ticket type's minimum whenever a ticket type is restored or picked.
     */
    private int durationInMinutes = 0;
    /**
     * Recomputed by each price load from the floored current time and passed to the duration
     * formatter. Before the first load it is one full day.
     */
    private int minutesToNextMidnight = MINUTES_IN_A_DAY;

    private ProgressDialog loadDialog;

    /**
     * Latest maximum-duration answer for the chosen ticket type. It is saved and restored with the
     * instance state and bound to the time picker after each load.
     */
    public TicketTypeDurationRestriction ticketTypeDurationRestriction;

    /**
     * Wires the choice listeners and the time picker and starts the one-minute refresh. It
     * dereferences the views, so it must run only after they have been found.
     */
    protected void init() {
        zoneChoice.setZoneChoiceListener(() -> TicketTypeListActivity_.intent(OrderFragment.this).startForResult(REQUEST_SELECT_TICKET_TYPE));
        carView.setCarChoiceListener(() -> {
            // Picking a car needs stored credentials; without them a login dialog is shown instead
            // of the car list.
            if (getAppActivity().hasCredentials()) {
                CarListActivity_.intent(OrderFragment.this).startForResult(REQUEST_SELECT_CAR);
            } else {
                LoginDialogFragment loginDialog = new LoginDialogFragment();
                loginDialog.show(getActivity().getSupportFragmentManager(), "login");
            }
        });

        timePickerView.setTimePickerListener(this);
        setInterval(60_000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selections are restored first so that bind and the max-duration load see the restored
        // car and ticket type.
        restoreSelection();
        bind();
    }

    private void restoreSelection() {
        try {
            RootResource rootResource = getApp().getRoot();
            // Only fills in selections that are still null, so values from saved state or from an
            // activity result win over the stored preference ids.
            if (selectedCar == null) {
                int selectedCarId = prefs.selectedCar().get();
                // Linear search of the root's cars. If several share the id the last one wins, and
                // with no match the car stays null.
                for (Car car : rootResource.getCars()) {
                    if (car.getCarId() == selectedCarId) {
                        selectedCar = car;
                    }
                }
            }

            if (selectedTicketType == null) {
                int selectedTicketTypeId = prefs.selectedTicketType().get();
                for (TicketType ticketType : rootResource.getTicketTypes()) {
                    if (ticketType.getTicketTypeId() == selectedTicketTypeId) {
                        selectedTicketType = ticketType;
                        // A restored ticket type starts at its own minimum duration, not at any
                        // earlier picker value.
                        durationInMinutes = selectedTicketType.getMinMinutes();
                    }
                }
            }
        } catch (RootNotLoadedException e) {
        }

        // Runs even when the root is not loaded, so a ticket type kept from saved state still gets
        // its maximum loaded.
        fetchMaxDuration();
    }

    /**
     * Does nothing until a ticket type is chosen. The answer arrives on the loader callbacks,
     * which store it, hand it to the picker and rebind the form.
     */
    private void fetchMaxDuration() {
        if (selectedTicketType != null) {
            BackgroundLoader<TicketTypeDurationRestriction> loader = new BackgroundLoader<>(getContext(),
                    new SimpleBackgroundTask<TicketTypeDurationRestriction>() {

                        @Override
                        public TicketTypeDurationRestriction onLoadExecute() throws Exception {
                            // Without a chosen car, 0 is sent in its place, as for an extension.
                            return api.call(service -> service.getTicketTypeMaxDuration(
                                    selectedTicketType.getTicketTypeId(), selectedCar == null ? 0 : selectedCar.getCarId(), 0));
                        }

                        @Override
                        public void onLoadSuccess(TicketTypeDurationRestriction ticketTypeDurationRestriction) {
                            super.onLoadSuccess(ticketTypeDurationRestriction);
                            // Stored even if the view is already gone, so onSaveInstanceState can
                            // still keep it.
                            OrderFragment.this.ticketTypeDurationRestriction = ticketTypeDurationRestriction;
                        }

                        @Override
                        public void onLoadEnd(Context context) {
                            super.onLoadEnd(context);

                            // The load can finish after the view is destroyed, when the views are
                            // null. A failed first load leaves no restriction to show.
                            if (isAdded() && timePickerView != null && ticketTypeDurationRestriction != null) {
                                // Gives the time picker its limits before the rest of the form is
                                // rebound.
                                timePickerView.bind(ticketTypeDurationRestriction, null);
                                OrderFragment.this.bind();
                            }
                        }

                    });

            loader.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses any open load dialog so it does not outlive the paused screen.
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    @Override
    public void onTimerFragmentRefresh() {
        // Called every minute by timer
        Log.d("TIKK", "TAKK");
        bind();
    }

    /**
     * Rebinds zone, car and duration. A root that is not loaded yet is passed to the zone view as
     * null rather than failing the whole bind.
     */
    private void bind() {
        try {
            zoneChoice.bind(selectedTicketType, getApp().getRoot());
        } catch (RootNotLoadedException e) {
            zoneChoice.bind(selectedTicketType, null);
        }
        carView.bind(selectedCar);
        bindDurationView();
    }

    /**
     * Guarded by isAdded because the timer and the loader callbacks can fire while the fragment is
     * detached.
     */
    private void bindDurationView() {
        if (isAdded()) {
            // With a duration of 0 both texts are null. Otherwise both are computed by FormatTools
            // for the current duration, with the compact form also using minutesToNextMidnight.
            durationExpiryView.setDurationExpiryText(durationInMinutes == 0 ? null : FormatTools.getExpirationTime(durationInMinutes),
                    durationInMinutes == 0 ? null : FormatTools.formatMinutesCompact(getActivity(), durationInMinutes, minutesToNextMidnight));
        }
    }

    /**
     * Cancelled results are ignored. An OK result replaces the car and stores its id, so
     * restoreSelection can find it on a later start.
     */
    protected void onCarSelectedResult(int resultCode, Car car) {
        if (resultCode == Activity.RESULT_OK) {
            selectedCar = car;

            prefs.edit().selectedCar().put(car.getCarId()).apply();
        }
    }

    /**
     * An OK result switches the ticket type, resets the duration to its minimum and stores the
     * type's id. The following onResume reloads the maximum duration for it.
     */
    protected void onZoneSelected(int resultCode, TicketType selectedTicketType) {
        if (resultCode == Activity.RESULT_OK) {
            this.selectedTicketType = selectedTicketType;
            durationInMinutes = selectedTicketType.getMinMinutes();
            prefs.edit().selectedTicketType().put(selectedTicketType.getTicketTypeId()).apply();
        }
    }

    /**
     * Goes to payment only when OrderUtility accepts the car, ticket type and duration. The start
     * time passed is the current time floored by FormatTools.
     */
    protected void onPayButtonClick() {
        if (OrderUtility.isOrderPrepared(getAppActivity(), selectedCar, selectedTicketType, durationInMinutes)) {
            // The payment screen is started under the ticket-type request code, so its result is
            // routed to onZoneSelected.
            PaymentActivity_.intent(getAppActivity()).car(selectedCar).ticketType(selectedTicketType).parkingFromTime
                    (FormatTools.getFlooredParkingTime(Calendar.getInstance().getTimeInMillis())).
                    parkingTimeTo(durationInMinutes).startForResult(REQUEST_SELECT_TICKET_TYPE);
        }
    }

    /**
     * Loads the price for the current ticket type, car and end time. It is skipped without a
     * ticket type or when the fragment has no context. The spinner replaces the price text from
     * the start of the load until it ends.
     */
    private void fetchTicketPrice() {
        if (selectedTicketType != null) {
            Context context = getContext();
            if (context != null) {
                BackgroundLoader<Amount> loader = new BackgroundLoader<>(context, new SimpleBackgroundTask<Amount>() {
                    @Override
                    public void onLoadStart() {
                        super.onLoadStart();

                        if (isAdded()) {
                            priceProgress.setVisibility(View.VISIBLE);
                            priceText.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public Amount onLoadExecute() throws Exception {
                        Calendar now = Calendar.getInstance();
                        now.setTimeInMillis(FormatTools.getFlooredParkingTime(now.getTimeInMillis()));
                        // Counts from the floored time to the second midnight ahead: at 14:30 it
                        // is 2*1440 - 30 - 14*60 = 2010 minutes.
                        minutesToNextMidnight = 2 * MINUTES_IN_A_DAY - now.get(Calendar.MINUTE) -
                                now.get(Calendar.HOUR_OF_DAY) * MINUTES_IN_AN_HOUR;
                        // The end time sent to the server is the floored start plus the chosen
                        // duration, e.g. 14:30 plus 90 minutes gives 16:00.
                        now.add(Calendar.MINUTE, durationInMinutes);
                        Date targetTime = now.getTime();

                        // Without a chosen car, 0 is sent as the car id.
                        Amount amount = api.call(service -> service.getTicketPrice(new TicketPriceRequest(0,
                                selectedTicketType.getTicketTypeId(), null,
                                FormatTools.convertToW3CFormat(targetTime.getTime()), selectedCar == null ? 0 : selectedCar.getCarId())));

                        // A null amount is turned into an error, so onLoadError shows a dash
                        // instead of a price.
                        if (amount == null) {
                            throw new RuntimeException("Amount is null");
                        }
                        return amount;
                    }

                    @Override
                    public void onLoadSuccess(Amount amount) {
                        super.onLoadSuccess(amount);

                        if (isAdded()) {
                            // Shown as the currency string, a space, and the amount.
                            priceText.setText(getString(R.string.currency_key) + " " + amount.getAmount());
                        }
                    }


                    @Override
                    public void onLoadError(Context context, Exception e) {
                        super.onLoadError(context, e);

                        if (isAdded()) {
                            // On a failed load a dash takes the place of the price.
                            priceText.setText("-");
                        }
                    }

                    @Override
                    public void onLoadEnd(Context context) {
                        super.onLoadEnd(context);

                        if (isAdded()) {
                            priceProgress.setVisibility(View.INVISIBLE);
                            priceText.setVisibility(View.VISIBLE);
                        }
                    }
                });

                loader.start();
            }
        }
    }

    /**
     * Stores the settled duration and enables paying only at or above the ticket type's minimum.
     * For example, a minimum of 15 with a duration of 10 disables the button. It then updates the
     * expiry text.
     */
    @Override
    public void onTimePickerChanged(int durationInMinutes) {
        this.durationInMinutes = durationInMinutes;

        if (isAdded()) {
            payButton.setEnabled(durationInMinutes >= selectedTicketType.getMinMinutes());
        }

        bindDurationView();

        // Each call posts its own delayed load, so every change leads to a price request 500 ms
        // later using the duration current at that time.
        new Handler().postDelayed(this::fetchTicketPrice, 500);
    }

    /**
     * Updates the duration and expiry text while the picker moves and shows the spinner in place
     * of the price. No price is loaded here; the spinner stays until a later price load ends.
     */
    @Override
    public void onTimePickerMoveChanged(int durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
        bindDurationView();
        priceProgress.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.INVISIBLE);
    }
}
