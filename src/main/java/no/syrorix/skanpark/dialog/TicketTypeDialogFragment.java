/*
 * Shows a list of ticket types in an AlertDialog and reports the tapped one to a listener.
 * newInstance copies the caller's list into the fragment arguments, onCreate reads it back, and
 * onCreateDialog loads a copy into the adapter and binds the adapter to the RecyclerView of the
 * inflated layout. The listener is held in a plain field, not in the arguments, and is read only
 * when a row is tapped.
 */
package no.syrorix.skanpark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.adapter.TicketTypeAdapter;
import no.syrorix.skanpark.adapter.TicketTypeAdapter_;
import no.syrorix.skanpark.model.TicketType;

public class TicketTypeDialogFragment extends DialogFragment {

    private static final String EXTRA_TICKET_TYPES = "no.syrorix.skanpark.extra.TICKET_TYPES";

    public interface OnTicketTypeSelectedListener {
        void onTicketTypeSelected(TicketType ticketType);
    }

    private List<TicketType> ticketTypes;
    private OnTicketTypeSelectedListener listener;

    public static TicketTypeDialogFragment newInstance(List<TicketType> ticketTypes) {
        Bundle args = new Bundle();
        // Copying into an ArrayList gives putSerializable a concrete Serializable list, whatever
        // List type the caller passed in.
        ArrayList<TicketType> ticketTypeArrayList = new ArrayList<>(ticketTypes);
        args.putSerializable(EXTRA_TICKET_TYPES, ticketTypeArrayList);
        TicketTypeDialogFragment instance = new TicketTypeDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked, and it needs arguments built by newInstance; a fragment created
        // any other way has null arguments and fails here.
        ticketTypes = (List<TicketType>) getArguments().getSerializable(EXTRA_TICKET_TYPES);
    }

    public TicketTypeDialogFragment setListener(OnTicketTypeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ticket_type_selection_layout, null);
        TicketTypeAdapter ticketTypeAdapter = TicketTypeAdapter_.getInstance_(getContext());
        // The adapter is emptied before the ticket types are added, so rows from any earlier fill
        // are not kept alongside the new ones.
        ticketTypeAdapter.clear();
        ticketTypeAdapter.addAll(new ArrayList<>(ticketTypes));
        // The listener is looked up at tap time, so it may be set after the dialog is built; with
        // no listener a tap does nothing, and the dialog is not dismissed by a selection.
        ticketTypeAdapter.setOnItemClickListener((position, itemView, ticket) -> {
            if (listener != null) {
                listener.onTicketTypeSelected((TicketType) ticket);
            }
        });

        builder.setTitle(R.string.select_zone);
        builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss());
        builder.setView(view);
        RecyclerView rv = view.findViewById(R.id.list);
        // The list is vertical and not reversed, with a divider between rows.
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rv.setAdapter(ticketTypeAdapter);

        return builder.create();
    }
}
