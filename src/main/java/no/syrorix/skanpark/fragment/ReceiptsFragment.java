/*
 * Lists past parking tickets as receipts and lets the user e-mail a receipt for one of them.
 * initAdapter takes the tickets held in the loaded root resource, fetching them and caching them
 * there when that list is empty. It fills the adapter with the inactive tickets only, each
 * carrying its stored parking position. Tapping a receipt opens a dialog seeded with the root's
 * user, and the entered address is posted together with that ticket's id. A progress overlay
 * covers the load, and the empty view shows when no receipts remain.
 */
package no.syrorix.skanpark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.adapter.ReceiptAdapter;
import no.syrorix.skanpark.dialog.EmailReceiptDialogFragment;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.EmailMultiReceipt;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketWrapper;

public class ReceiptsFragment
        extends TicketHolderFragment {
    protected RecyclerView listView;
    protected ReceiptAdapter receiptAdapter;
    protected ProgressOverlayView progressView;
    protected ViewGroup emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a refresh interval of 60 000 ms on the base class's timer.
        setInterval(60_000);
    }

    /**
     * Requires listView and receiptAdapter to be set already. It sets up a vertical list with
     * dividers and hooks the receipt tap.
     */
    protected void init() {
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        listView.addItemDecoration(itemDecoration);
        listView.setAdapter(receiptAdapter);

        receiptAdapter.setListener(ticket -> {
            // The dialog's user comes from the root. If the root is not loaded, its error message
            // is shown as a toast and no dialog opens.
            try {
                EmailReceiptDialogFragment.newInstance(getApp().getRoot().getUser()).setListener(email -> {
                    sendEmailReceipts(email, ticket.getTicket());
                }).show(getChildFragmentManager(), "send_receipt");
            } catch (RootNotLoadedException e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void initAdapter() {
        BackgroundLoader<List<Ticket>> loader = new BackgroundLoader<>(getContext(),
                new SimpleBackgroundTask<List<Ticket>>() {
                    @Override
                    public void onLoadStart() {
                        super.onLoadStart();

                        progressView.show();
                    }

                    @Override
                    public List<Ticket> onLoadExecute() throws Exception {
                        // Runs in the background; a root that is not loaded makes getRoot throw
                        // here.
                        List<Ticket> tickets = getApp().getRoot().getTickets();

                        // An empty cached list is fetched from the server with both flags false
                        // and stored in the root, so later loads reuse it.
                        if (tickets.size() == 0) {
                            tickets = api.call(service -> service.getAllTickets(false, false));
                            getApp().getRoot().setTickets(tickets);
                        }

                        return tickets;
                    }

                    @Override
                    public void onLoadSuccess(List<Ticket> tickets) {
                        super.onLoadSuccess(tickets);

                        // Cleared first so that a repeated load does not add the same tickets
                        // twice.
                        receiptAdapter.clear();

                        for (Ticket ticket : tickets) {
                            // Active tickets are left out, so only finished ones appear as
                            // receipts.
                            if (!ticket.isActive()) {
                                receiptAdapter.add(new TicketWrapper(ticket).setParkingPosition(
                                        TicketWrapper.getTicketParkingPosition(prefs, ticket.getTicketId())));
                            }
                        }
                    }

                    @Override
                    public void onLoadEnd(Context context) {
                        super.onLoadEnd(context);

                        // The views are null once the user has left the page.
                        if (isAdded()) {
                            progressView.hide();
                            // Shown only when the adapter ended up with no receipts, for example
                            // when every ticket is still active.
                            emptyView.setVisibility(receiptAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                });

        loader.start();
    }

    protected void sendEmailReceipts(final String email, final Ticket selectedTicket) {
        new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<Void>() {
            @Override
            public Void onLoadExecute() throws Exception {
                api.callVoid(service -> {
                    // Only the one tapped ticket goes into the id array.
                    int[] ticketIds = {selectedTicket.getTicketId()};
                    service.postEmailMultiReceipts(new EmailMultiReceipt(ticketIds, email));
                });

                return null;
            }

            @Override
            public void onLoadSuccess(Void aVoid) {
                super.onLoadSuccess(aVoid);

                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.receipt_was_send_message),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadError(Context context, Exception error) {
                super.onLoadError(context, error);

                if (isAdded()) {
                    // Falls back to the unknown-error text when no exception is given.
                    String errorMessage = error != null ? error.getMessage() : getString(R.string.unknown_error);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }).start();
    }
}
