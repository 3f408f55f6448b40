/*
 * Shows one active parking ticket with a circular countdown that refreshes once a second. bind()
 * fills the zone, issuer, plate and mode label, and shows the stop, extend and map buttons as the
 * ticket allows. It also restarts a Timer whose task posts refreshTimeViews() through a Handler.
 * The click handlers either cycle the display mode and rebind, pass the ticket to the
 * TicketActionsListener, or open the map intent. The view fields stay null until
 * ActiveParkingDeterminateView_ assigns them, so bind() and init() need that done first.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.skanpark.exception.MissingDateException;
import no.syrorix.skanpark.interfaces.TicketActionsListener;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketDisplayMode;
import no.syrorix.skanpark.model.TicketWrapper;

public class ActiveParkingDeterminateView extends RelativeLayout implements ViewWrapper.Binder<TicketWrapper> {

    ProgressBar progressBar;
    TextView zoneNameView;
    TextView issuerNameView;
    TextView cityView;
    TextView licencePlateView;
    TextView timeLabelView;
    TextView timeView;
    ParkingProgressView progressView;
    Button stopButton;
    Button extendButton;
    Button showMyParkingPositionButton;

    private TicketActionsListener listener;
    private Timer timer;
    private RefreshTimerTask timerTask;
    private Handler handler;
    private TicketWrapper ticketWrapper;

    public ActiveParkingDeterminateView(Context context) {
        super(context);

    }

    /**
     * Starts the refreshes again when a list puts the view back without binding it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    /**
     * Stops the task from posting refreshes once the view leaves the window; onAttachedToWindow
     * or the next bind() starts it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    /**
     * Creates the Timer only when none exists, so an attach that follows a bind adds no second
     * one. The first refresh fires after one second and then every second. The Handler is made
     * here with no Looper argument, so it belongs to the calling thread, and that is where the
     * task's posts run.
     */
    private void startTimer() {

        if (timer == null) {
            timer = new Timer();
            timerTask = new RefreshTimerTask();
            timer.scheduleAtFixedRate(timerTask, 1000, 1000);
            handler = new Handler();
        }
    }

    /**
     * A cancelled Timer can't be scheduled again, so both fields are cleared and startTimer()
     * builds a new pair next time.
     */
    private void stopTimer() {

        if (timerTask != null)
            timerTask.cancel();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        timerTask = null;
    }

    /**
     * Swaps the spinner for the progress ring; it runs only after the subclass has found the
     * views.
     */
    protected void init() {

        progressBar.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    /**
     * Advances to the next display mode and rebinds, so the label and the time value switch at
     * once rather than on the next tick.
     */
    protected void onProgressWrapperClick() {
        if (ticketWrapper != null) {
            ticketWrapper.setMode(ticketWrapper.getMode().getNextMode());
            bind(ticketWrapper);
        }
    }

    protected void onStopTicketClick() {
        if (ticketWrapper != null) {
            listener.onTicketStop(ticketWrapper.getTicket());
        }
    }

    protected void onExtendTicketClick() {
        if (listener != null && ticketWrapper != null) {
            listener.onTicketExtend(ticketWrapper.getTicket());
        }

    }

    /**
     * Starts the map only when some activity can handle the intent, since startActivity would
     * otherwise throw.
     */
    protected void onShowMyParkingPositionButtonClick() {
        Intent mapIntent = ticketWrapper.getMapIntent();
        if (mapIntent.resolveActivity(getContext().getPackageManager()) != null)
            getContext().startActivity(mapIntent);
    }

    @Override
    public void bind(TicketWrapper ticketWrapper) {
        // startTimer() does nothing while a Timer exists, so stopping first makes each bind begin
        // a fresh one-second schedule.
        stopTimer();
        startTimer();

        this.ticketWrapper = ticketWrapper;

        Ticket ticket = ticketWrapper.getTicket();
        TicketDisplayMode mode = ticketWrapper.getMode();
        zoneNameView.setText(ticket.getName());
        issuerNameView.setText(ticket.getIssuer().getName());
        licencePlateView.setText(ticket.getRegistrationNumber());
        timeLabelView.setText(mode.getModeLabel(getContext()));

        stopButton.setVisibility(ticket.isStoppable() ? View.VISIBLE : View.GONE);
        extendButton.setVisibility(ticket.isExtendable() ? View.VISIBLE : View.GONE);

        // The map button appears only when the wrapper holds a parking position.
        showMyParkingPositionButton.setVisibility(ticketWrapper.getParkingPosition() == null ? View.GONE : View.VISIBLE);
        // Fills the time views now instead of waiting a second for the first tick.
        refreshTimeViews();
    }

    /**
     * Runs on the Timer's own thread, so it hands the refresh to the Handler instead of touching
     * views directly.
     */
    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.post(() -> ActiveParkingDeterminateView.this.refreshTimeViews());
        }
    }

    /**
     * Does nothing before the first bind. For example, 1800 s left on a 60-minute ticket gives
     * 1800 / 3600 = 0.5, a half ring. After expiry the seconds go negative and ParkingProgressView
     * clamps the ring to empty. If MissingDateException is thrown, the seconds stay 0, which is
     * also empty.
     */
    public void refreshTimeViews() {
        if (ticketWrapper != null) {
            int durationLeftInSeconds = 0;
            try {
                // Milliseconds left are divided by 1000f and the cast drops the fraction, so 90500
                // ms becomes 90 s.
                durationLeftInSeconds = (int) ((ticketWrapper.getTicket().getValidToDate().getTime() - Calendar.getInstance().getTime().getTime()) / 1000f);
            } catch (MissingDateException ignored) {
            }

            // Fraction of the ticket duration (in minutes) still remaining
            float progress = durationLeftInSeconds / (ticketWrapper.getTicket().getDuration() * 60f);
            progressView.setProgress(progress);
            timeView.setText(ticketWrapper.getMode().getModeValue(getContext(), ticketWrapper.getTicket()));
        }
    }

    public void setListener(TicketActionsListener listener) {
        this.listener = listener;
    }
}
