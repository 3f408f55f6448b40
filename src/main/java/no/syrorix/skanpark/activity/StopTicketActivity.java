/*
 * Asks the user to confirm stopping one ticket, then stops it. init looks up ticketId among the
 * root's tickets and shows a yes/no dialog if the ticket exists and is active. Otherwise, or when
 * the root is not loaded, it finishes. Yes posts the stop request, fetches all tickets again in
 * the background, replaces the root's ticket list and finishes; No just finishes. ticketId has to
 * be set before init runs.
 */
package no.syrorix.skanpark.activity;

import android.widget.Toast;

import java.util.List;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.dialog.DialogFactory;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.interfaces.OnCustomDialogClick;
import no.syrorix.skanpark.model.Ticket;

public class StopTicketActivity extends AppActivity {

    /**
     * Filled from the launching intent; an id that is not in the root's ticket list makes init
     * finish at once.
     */
    protected int ticketId;
    private Ticket ticket;

    protected void init() {

        try {
            ticket = Ticket.getTicketById(app.getRoot().getTickets(), ticketId);

            if (ticket != null && ticket.isActive()) {
                showStopDialog();
            } else {
                finish();
            }
        } catch (RootNotLoadedException e) {
            finish();
        }
    }

    public void showStopDialog() {
        // A call made before init has found a ticket does nothing.
        if (ticket != null) {
            DialogFactory.getDialog(this, new OnCustomDialogClick() {

                @Override
                public void onPositiveButtonClick() {
                    new BackgroundLoader<List<Ticket>>(StopTicketActivity.this, new SimpleBackgroundTask<List<Ticket>>() {

                        @Override
                        public List<Ticket> onLoadExecute() throws Exception {
                            // The stop is posted first and the ticket list fetched afterwards, so
                            // the list is requested only after the stop call returns; a failure in
                            // either call skips onLoadSuccess.
                            api.call(service -> service.postStopTicket(ticket.getStopTicketRest()));

                            return api.call(service -> service.getAllTickets(false, false));
                        }

                        @Override
                        public void onLoadSuccess( List<Ticket> tickets) {
                            super.onLoadSuccess(tickets);

                            try {
                                // If the root is not loaded by now, the error is shown as a toast
                                // and the activity stays open instead of finishing.
                                app.getRoot().setTickets(tickets);
                                finish();
                            } catch (RootNotLoadedException e) {
                                Toast.makeText(StopTicketActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                @Override
                public void onNegativeButtonClick() {
                    finish();
                }

            }, null, getResources().getString(R.string.stop_ticket_conf_message),
                    getResources().getString(R.string.yes),
                    getResources().getString(R.string.no)).show();
        }
    }

}
