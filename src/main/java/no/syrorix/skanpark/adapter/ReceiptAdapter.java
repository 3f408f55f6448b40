package no.syrorix.skanpark.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.TicketWrapper;
import no.syrorix.skanpark.view.ReceiptView;
import no.syrorix.skanpark.view.ReceiptView_;

/**
 * Recycler adapter for receipts. It reports a send-by-email click for each row through
 * ReceiptListener.
 */
@EBean
public class ReceiptAdapter extends RecyclerViewAdapterBase<TicketWrapper, ReceiptView> {

    @RootContext
    protected Context context;

    private ReceiptListener listener;

    @Override
    protected ReceiptView onCreateItemView(ViewGroup parent, int viewType) {
        return ReceiptView_.build(context);
    }

    public void setListener(ReceiptListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewWrapper<TicketWrapper, ReceiptView> holder, int position) {
        super.onBindViewHolder(holder, position);
        // The position is read from the holder when the click happens, not captured at bind time,
        // so it follows the row after items move.
        holder.getView().findViewById(R.id.send_receipt_button).setOnClickListener(v -> {
            // Clicks made before setListener is called, or while the row has no position, are
            // ignored.
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onSendReceiptByEmailClick(getItems().get(holder.getAdapterPosition()));
            }
        });
    }

    /**
     * Receives the ticket of the clicked row.
     */
    public interface ReceiptListener {
        void onSendReceiptByEmailClick(TicketWrapper ticket);
    }
}
