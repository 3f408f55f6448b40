/*
 * Lists tickets in a RecyclerView with one ActiveParkingDeterminateView per TicketWrapper. It
 * hands one shared TicketActionsListener to every row. RecyclerViewAdapterBase stores the items
 * and binds their data; this class only builds each row from the injected context and attaches the
 * listener after that bind.
 */
package no.syrorix.skanpark.adapter;

import android.content.Context;
import android.view.ViewGroup;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.skanpark.interfaces.TicketActionsListener;
import no.syrorix.skanpark.model.TicketWrapper;
import no.syrorix.skanpark.view.ActiveParkingDeterminateView;
import no.syrorix.skanpark.view.ActiveParkingDeterminateView_;

@EBean
public class ActiveParkingAdapter extends RecyclerViewAdapterBase<TicketWrapper, ActiveParkingDeterminateView> {

    @RootContext
    protected Context context;

    private TicketActionsListener ticketActionsListener;

    @Override
    protected ActiveParkingDeterminateView onCreateItemView(ViewGroup parent, int viewType) {
        return ActiveParkingDeterminateView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<TicketWrapper, ActiveParkingDeterminateView> holder, int position) {
        super.onBindViewHolder(holder, position);
        // Set on every bind, so a recycled row always carries the current listener; rows get null
        // until setListeners is called.
        holder.getView().setListener(ticketActionsListener);
    }

    /**
     * Set the listener for this list.
     *
     * @param listener to set.
     */
    public void setListeners(TicketActionsListener listener) {
        ticketActionsListener = listener;
        // Rebinding every row is what pushes a new listener onto rows already on screen, because
        // rows receive it only in onBindViewHolder.
        notifyDataSetChanged();
    }
}
