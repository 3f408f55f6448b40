/*
 * Lists the active parking tickets and lets the user stop one after a confirmation dialog or open
 * the extend screen. init runs once the views are bound: it sets a one-minute interval, registers
 * this fragment for the adapter's ticket actions and attaches the list. initAdapter loads tickets
 * on a background loader, reading the root's cached tickets and calling the server only when that
 * cache is empty. It then keeps the active tickets and wraps each one with its stored parking
 * position. Stopping a ticket posts the stop request, refetches all tickets into the root and runs
 * initAdapter again.
 */
package no.syrorix.skanpark.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.activity.ExtendTicketActivity_;
import no.syrorix.skanpark.adapter.ActiveParkingAdapter;
import no.syrorix.skanpark.dialog.DialogFactory;
import no.syrorix.skanpark.interfaces.OnCustomDialogClick;
import no.syrorix.skanpark.interfaces.TicketActionsListener;
import no.syrorix.skanpark.model.RootResource;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketWrapper;

public class ActiveParkingFragment extends TicketHolderFragment implements TicketActionsListener {

    protected RecyclerView listView;
    protected ViewGroup emptyView;
    protected ProgressOverlayView progressView;

    protected ActiveParkingAdapter adapter;

    /**
     * Request code passed to startForResult when the extend screen is opened; results from that
     * screen come back with this code.
     */
    public static final int EXTEND_ACTIVITY_CODE = 1;

    protected void init () {
        // 60 * 1000 = 60,000 ms, so setInterval from TicketHolderFragment receives one minute in
        // milliseconds.
        setInterval(60 * 1000);
        adapter.setListeners(this);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);
    }

    @Override
    protected void initAdapter () {
        new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<List<Ticket>>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public List<Ticket> onLoadExecute() throws Exception {
                RootResource root = getApp().getRoot();
                List<Ticket> tickets = root.getTickets();
                // An empty cache triggers a server fetch with both flags false, and the result is
                // stored in the root for later loads; this method never refreshes a cache that is
                // not empty.
                if (tickets.size() == 0) {
                    tickets = api.call(service -> service.getAllTickets(false, false));
                    getApp().getRoot().setTickets(tickets);
                }
                // The root keeps the full ticket list, while only the tickets that
                // Ticket.getActiveTickets returns are shown.
                return Ticket.getActiveTickets(tickets);
            }

            @Override
            public void onLoadSuccess(List<Ticket> result) {
                super.onLoadSuccess(result);
                // Clearing first makes a reload replace the rows instead of appending to them.
                // Each row's parking position is read from prefs by ticket id.
                adapter.clear();
                for (Ticket ticket : result) {
                    adapter.add(
                            new TicketWrapper(ticket)
                                    .setParkingPosition(TicketWrapper.getTicketParkingPosition(prefs, ticket.getTicketId()))
                    );
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                // The views are null once the user has left the page.
                if (isAdded()) {
                    progressView.hide();
                    // The empty view is visible only when the load left zero rows in the adapter.
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }).start();
    }

    @Override
    public void onTicketStop(Ticket ticket) {
        // getActivity and getString need an attached fragment, so the confirmation dialog is built
        // only while it is added.
        if (isAdded()) {
            DialogFactory.getDialog(getActivity(), new OnCustomDialogClick() {
                @Override
                public void onPositiveButtonClick() {
                    new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<List<Ticket>>() {

                        @Override
                        public void onLoadStart() {
                            super.onLoadStart();
                            progressView.show();
                        }

                        @Override
                        public List<Ticket> onLoadExecute() throws Exception {
                            RootResource root = getApp().getRoot();
                            // The stop request goes first, so the ticket list fetched next already
                            // reflects the stopped ticket and replaces the root's cache.
                            api.call(service -> service.postStopTicket(ticket.getStopTicketRest()));
                            List<Ticket> tickets = api.call(service -> service.getAllTickets(false, false));
                            root.setTickets(tickets);
                            return tickets;
                        }

                        @Override
                        public void onLoadEnd(Context context) {
                            super.onLoadEnd(context);
                            if (isAdded()) {
                                progressView.hide();
                                // initAdapter rebuilds the rows from the updated root instead of
                                // using this task's result; if the refetched list is empty,
                                // initAdapter calls the server once more.
                                initAdapter();
                            }
                        }
                    }).start();
                }

                @Override
                public void onNegativeButtonClick() {
                }
            }, getString(R.string.stop_ticket), getString(R.string.stop_ticket_conf_message), getString(R.string.yes), getString(R.string.no)).show();
        }
    }

    @Override
    public void onTicketExtend(Ticket ticket) {
        // Opens the extend screen with this ticket under EXTEND_ACTIVITY_CODE; nothing here
        // handles the result.
        ExtendTicketActivity_
                .intent(this)
                .ticket(ticket)
                .startForResult(EXTEND_ACTIVITY_CODE);
    }
}
