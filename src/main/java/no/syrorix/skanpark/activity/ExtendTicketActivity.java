/*
 * Lets the user extend an existing parking ticket. init derives the extension start from the
 * ticket's floored valid-to time, looks up the zone and loads the ticket type's duration
 * restriction in the background before binding the time picker. Picker callbacks turn the picked
 * total minutes into extra minutes, and bind refreshes the expiry and duration text and, when
 * asked, a server price quote. Paying posts an extend request. The result is handled at once or
 * after a web terminal returns it through onExternalPaymentResult and onResume. On success the
 * updated ticket is fetched and swapped into the root ticket list before the screen finishes.
 */
package no.syrorix.skanpark.activity;

import static no.syrorix.skanpark.util.Time.MINUTES_IN_A_DAY;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.interfaces.OnTimePickerChangedListener;
import no.syrorix.skanpark.model.Amount;
import no.syrorix.skanpark.model.ExtendSetup;
import no.syrorix.skanpark.model.PurchaseResult;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketPriceRequest;
import no.syrorix.skanpark.model.TicketType;
import no.syrorix.skanpark.model.TicketTypeDurationRestriction;
import no.syrorix.skanpark.network.API;
import no.syrorix.skanpark.util.FormatTools;
import no.syrorix.skanpark.util.OrderUtility;
import no.syrorix.skanpark.view.DurationExpiryView;
import no.syrorix.skanpark.view.TimePickerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_extend_ticket)
public class ExtendTicketActivity extends TimerActivity implements OnTimePickerChangedListener {

    /**
     * Request code used to open the web terminal; onExternalPaymentResult is bound to this same
     * value, so the two must stay equal.
     */
    private static final int REQUEST_EXTERNAL_PAYMENT = 1;//unique request code

    @ViewById(R.id.time_picker_layout)
    protected TimePickerView timePickerView;

    @ViewById(R.id.rl_ticket_time_validity)
    protected DurationExpiryView durationExpiryView;

    @ViewById(R.id.tv_zone_name)
    protected TextView zoneNameView;

    @ViewById(R.id.tv_price_text)
    protected TextView priceTextView;

    @ViewById(R.id.tv_car_name)
    protected TextView carNameView;

    @ViewById(R.id.price_progressbar)
    protected ProgressBar priceProgress;

    @ViewById(R.id.progress_view)
    protected ProgressOverlayView progressView;

    /**
     * Ticket being extended, taken from the "ticket" intent extra; when it is null, bind shows
     * empty car and zone names and no restriction or price is ever requested.
     */
    @Extra("ticket")
    protected Ticket ticket;

    /**
     * Result handed back by the web terminal; onExternalPaymentResult sets it and onResume
     * consumes it, and checkPaymentResultAndFetchTickets clears it so each result is processed
     * once.
     */
    private PurchaseResult purchaseResult;

    /**
     * Zone found among the root's ticket types by the ticket's type id; its id goes into the price
     * request and into the OrderUtility check before paying.
     */
    protected TicketType selectedZone;

    /**
     * Epoch milliseconds at which the extension starts: the ticket's valid-to time, parsed from
     * the server format and floored by FormatTools.getFlooredParkingTime.
     */
    protected long extendParkingFrom;
    /**
     * Minutes added on top of the ticket's existing duration, never negative; the picker reports
     * total minutes, so a 60 minute ticket with the picker at 90 gives 30.
     */
    private int durationInMinutes = 0;

    /**
     * Stays null until the restriction load succeeds; it is handed to timePickerView.bind in
     * onLoadEnd, which runs even when the load failed.
     */
    private TicketTypeDurationRestriction ticketTypeDurationRestriction;

    @AfterViews
    protected void init() {
        if (ticket != null) {
            try {
                // A valid-to value that cannot be parsed ends up in the catch below, which shows a
                // toast and closes the screen.
                extendParkingFrom = FormatTools.getFlooredParkingTime(FormatTools.convertServerDate(ticket.getValidTo()).getTime());
            } catch (ParseException e) {
                Toast.makeText(this, R.string.missing_valid_to_date, Toast.LENGTH_SHORT).show();
                finish();
            }

            try {
                // RootNotLoadedException means the app root with its ticket types is not
                // available, so the zone cannot be resolved and the screen closes.
                selectedZone = TicketType.getTicketTypeById(app.getRoot().getTicketTypes(), ticket.getTypeId());
            } catch (RootNotLoadedException e) {
                Toast.makeText(this, R.string.unknown_zone, Toast.LENGTH_SHORT).show();
                finish();
            }

            // Asks the server for the duration limit that applies to this ticket's type and ticket
            // id.
            new BackgroundLoader<TicketTypeDurationRestriction>(this, new SimpleBackgroundTask<TicketTypeDurationRestriction>() {

                @Override
                public TicketTypeDurationRestriction onLoadExecute() throws Exception {
                    return api.call(service -> service.getTicketTypeMaxDuration(ticket.getTypeId(), 0, ticket.getTicketId()));
                }

                @Override
                public void onLoadSuccess(TicketTypeDurationRestriction value) {
                    super.onLoadSuccess(value);
                    ticketTypeDurationRestriction = value;
                }

                @Override
                public void onLoadEnd(Context context) {
                    super.onLoadEnd(context);
                    // Placed in onLoadEnd so the picker is bound after both success and failure,
                    // followed by a fresh bind and price fetch.
                    timePickerView.bind(ticketTypeDurationRestriction, ticket);
                    bind(true);
                }
            }).start();

        }

        // Picker events from here on arrive in onTimePickerChanged and onTimePickerMoveChanged.
        timePickerView.setTimePickerListener(this);
        // First bind shows the car and zone names and, when a ticket exists, requests the price
        // for a zero minute extension.
        bind(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set only by onExternalPaymentResult, which runs before onResume when the web terminal
        // returns.
        if (purchaseResult != null) {
            try {
                checkPaymentResultAndFetchTickets(purchaseResult);
            } catch (RuntimeException e) {
                progressView.hide();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * fetchPrice is false while the picker is being dragged, so only the text updates and a price
     * request is sent once the value settles.
     */
    private void bind(boolean fetchPrice) {

        if (ticket != null) {
            // Expiry is extendParkingFrom plus the extension; the duration text is the extension
            // plus the ticket's existing duration, formatted compactly against MINUTES_IN_A_DAY.
            durationExpiryView.setDurationExpiryText(
                    FormatTools.getExpirationTimeFromDate(extendParkingFrom, durationInMinutes),
                    FormatTools.formatMinutesCompact(this, durationInMinutes + ticket.getDuration(),
                            MINUTES_IN_A_DAY)
            );

            if (fetchPrice)
                fetchPrice();
        }

        carNameView.setText(ticket == null ? "" : ticket.getRegistrationNumber());
        zoneNameView.setText(ticket == null ? "" : ticket.getName());
    }

    protected void fetchPrice() {
        // Each call starts a separate loader, so several may overlap and the last one to finish
        // decides the shown price.
        new BackgroundLoader<Amount>(this, new SimpleBackgroundTask<Amount>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                priceProgress.setVisibility(View.VISIBLE);
                priceTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public Amount onLoadExecute() throws Exception {
                // Builds the priced window from extendParkingFrom to extendParkingFrom plus
                // durationInMinutes; a start of 12:00 with 30 extra minutes gives 12:00 to 12:30,
                // both sent in W3C format.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(extendParkingFrom);
                Date startDate = calendar.getTime();
                calendar.add(Calendar.MINUTE, durationInMinutes);
                Date endDate = calendar.getTime();

                return api.call(service -> service.getTicketPrice(new TicketPriceRequest(
                        ticket.getTicketId(),
                        selectedZone.getTicketTypeId(),
                        FormatTools.convertToW3CFormat(startDate.getTime()),
                        FormatTools.convertToW3CFormat(endDate.getTime()),
                        0)
                ));
            }

            @Override
            public void onLoadSuccess(Amount value) {
                super.onLoadSuccess(value);
                // Shows the currency string, a space, then the server amount.
                priceTextView.setText(getString(R.string.currency_key) + " " + value.getAmount());
            }

            @Override
            public void onLoadError(Context context, Exception e) {
                super.onLoadError(context, e);
                // A failed quote shows a question mark in place of the amount.
                priceTextView.setText(getString(R.string.currency_key) + " ?");
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                // Runs after success and failure alike, so the spinner never stays visible.
                priceProgress.setVisibility(View.INVISIBLE);
                priceTextView.setVisibility(View.VISIBLE);
            }

        }).start();
    }

    @Click(R.id.pay_button)
    protected void onExtendClick() {
        // When OrderUtility.isExtendPrepared returns false, nothing is sent.
        if (OrderUtility.isExtendPrepared(this, selectedZone, durationInMinutes)) {
            new BackgroundLoader<Void>(ExtendTicketActivity.this, new SimpleBackgroundTask<Void>() {

                @Override
                public void onLoadStart() {
                    super.onLoadStart();
                    progressView.show();
                }

                @Override
                public Void onLoadExecute() throws Exception {
                    // The request carries the ticket id and the new expiry, extendParkingFrom plus
                    // durationInMinutes, in W3C format.
                    ExtendSetup extendSetup = new ExtendSetup(ticket.getTicketId(),
                            FormatTools.getExpirationDateW3C(extendParkingFrom, durationInMinutes));

                    PurchaseResult purchaseResult = api.call(service -> service.postExtend(extendSetup));
                    String url = purchaseResult.getWebTerminalUrl();
                    // An empty terminal URL or the success URL means no external payment is
                    // needed, so the result is checked right away on this background thread.
                    if (TextUtils.isEmpty(url) || url.equalsIgnoreCase(WebTerminalActivity.SUCCESS_URL)) {
                        checkPaymentResultAndFetchTickets(purchaseResult);
                    } else {
                        // The terminal is started on the UI thread and for result with
                        // REQUEST_EXTERNAL_PAYMENT, so its outcome comes back through
                        // onExternalPaymentResult.
                        runOnUiThread(() -> {
                            WebTerminalActivity_.intent(ExtendTicketActivity.this).purchaseResult(purchaseResult).startForResult(REQUEST_EXTERNAL_PAYMENT);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        });
                    }
                    return null;
                }

                @Override
                public void onLoadError(Context context, Exception e) {
                    super.onLoadError(context, e);
                    // The overlay is hidden only on error; on the success path it stays up until
                    // the ticket fetch or the terminal result handling hides it.
                    progressView.hide();
                }

            }).start();
        }
    }

    private void checkPaymentResultAndFetchTickets(PurchaseResult result) {
        // Cleared before the check, so a later onResume does not reprocess the same result even
        // when this method throws.
        purchaseResult = null;
        if (API.PURCHASE_RESULT_SUCCESS.equals(result.getResult())) {
            fetchAndStoreTickets(result);
        } else {
            throw new RuntimeException(result.getResultMessage());
        }
    }

    /**
     * Fetches the ticket named in the purchase result and stores it, then reports success and
     * closes the screen.
     */
    private void fetchAndStoreTickets(final PurchaseResult purchaseResult) {
        new BackgroundLoader<>(ExtendTicketActivity.this, new SimpleBackgroundTask<Ticket>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public Ticket onLoadExecute() throws Exception {
                return api.call(service -> service.getTicket(purchaseResult.getTicketId()));
            }

            @Override
            public void onLoadSuccess(Ticket data) {
                super.onLoadSuccess(data);
                try {
                    if (data != null) {
                        // Rebuilds the root ticket list in its original order, replacing each
                        // entry whose id matches the fetched ticket; if none matches, the list
                        // keeps the same tickets.
                        List<Ticket> tickets = new ArrayList<>();
                        for (Ticket ticket : app.getRoot().getTickets()) {
                            if (ticket.getTicketId() != data.getTicketId()) {
                                tickets.add(ticket);
                            } else {
                                tickets.add(data);
                            }
                        }

                        app.getRoot().setTickets(tickets);
                    }

                    // The toast and RESULT_OK are given even when the server returned no ticket.
                    Toast.makeText(ExtendTicketActivity.this, R.string.ticket_extended, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                } catch (RootNotLoadedException e) {
                    // Without a loaded root the list cannot be updated, so RESULT_CANCELED is set
                    // and the screen still finishes.
                    setResult(RESULT_CANCELED);
                    e.printStackTrace();
                }
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                // No need to hide the overlay when the screen is already closing.
                if (!isFinishing())
                    progressView.hide();
            }
        }).start();
    }

    @Override
    public void refreshContent() {
        // Called through TimerActivity to redraw the times and request a fresh price.
        bind(true);
    }

    @Override
    public void onTimePickerChanged(int minutes) {
        // Picked minutes below the ticket's existing duration clamp the extension to 0; a 60
        // minute ticket at 45 gives 0, at 75 gives 15.
        if (minutes >= ticket.getDuration()) {
            durationInMinutes = minutes - ticket.getDuration();
            bind(true);
        } else {
            durationInMinutes = 0;
            bind(true);
        }
    }

    @Override
    public void onTimePickerMoveChanged(int minutes) {
        // Same mapping during a drag, but bind(false) skips the price request.
        if (minutes >= ticket.getDuration()) {
            durationInMinutes = minutes - ticket.getDuration();
            bind(false);
        } else {
            durationInMinutes = 0;
            bind(false);
        }
    }

    @OnActivityResult(REQUEST_EXTERNAL_PAYMENT)
    protected void onExternalPaymentResult(int resultCode, @OnActivityResult.Extra(WebTerminalActivity.EXTRA_PURCHASE_RESULT) PurchaseResult data) {
        // On OK the result is kept for onResume to process; any other code drops it and hides the
        // overlay shown by onExtendClick.
        if (resultCode == RESULT_OK) {
            purchaseResult = data;
        } else {
            purchaseResult = null;
            progressView.hide();
        }
    }
}
