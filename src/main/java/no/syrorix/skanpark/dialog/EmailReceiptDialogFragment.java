/*
 * Asks for an address to send a receipt to. It prefills the field from an optional User, shows the
 * dialog itself, and replaces the Send button's handler. The dialog then closes only when the
 * entry has more than three characters, and that address is passed to OnEmailReceiptSend. The
 * fragment is retained, which keeps user and listener across configuration changes.
 */
package no.syrorix.skanpark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.interfaces.OnEmailReceiptSend;
import no.syrorix.skanpark.model.User;

public class EmailReceiptDialogFragment extends DialogFragment {

    private static final String EXTRA_USER = "no.syrorix.skanpark.extra.USER";

    private OnEmailReceiptSend listener;
    private User user;

    public static EmailReceiptDialogFragment newInstance(User user) {
        Bundle args = new Bundle(1);
        args.putSerializable(EXTRA_USER, user);

        EmailReceiptDialogFragment frag = new EmailReceiptDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null User is accepted, and the address field then starts empty.
        user = (User) getArguments().getSerializable(EXTRA_USER);
        setRetainInstance(true);
    }

    /**
     * Set listener
     *
     * @param listener listener
     * @return this fragment
     */
    public EmailReceiptDialogFragment setListener(OnEmailReceiptSend listener) {
        this.listener = listener;
        return this;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //add dialog view to the alertdialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_email_layout, null);

        final EditText editText = v.findViewById(R.id.email);

        if (user != null) {
            editText.setText(user.getEmail());
        }

        // No handler is set here because a builder handler would close the dialog on every click;
        // the real handler is attached to the button after show().
        builder.setPositiveButton(R.string.send, null);

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        builder.setView(v);

        //create the alertdialog object and return it
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setTitle(R.string.ticket_email_dialog_title);
        // getButton returns null until the dialog is shown, so show() must come before the click
        // listener is attached.
        dialog.show();

        // Set after show() so the dialog stays open when the address is too short
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        btn.setOnClickListener((view) -> {
            String email = editText.getText().toString();
            if (email.length() > 3) {
                listener.onEmailReceiptSend(email);
                dialog.dismiss();
            } else {
                editText.setError(getString(R.string.email_missing));
            }
        });

        return dialog;
    }


}
