/*
 * Changes the user's email address through an alert dialog. newInstance stores the User in the
 * arguments, onCreate reads it back, and onCreateDialog prefills the field. Save trims the entry,
 * writes it into that User and hands the User to the listener. The fragment does not call
 * setRetainInstance, so after it is recreated the listener field is null and Save does nothing.
 */
package no.syrorix.skanpark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.interfaces.OnUserDataChangeListener;
import no.syrorix.skanpark.model.User;

public class EmailDialogFragment extends DialogFragment {

    private static final String EXTRA_USER = "no.syrorix.skanpark.extra.USER";

    private OnUserDataChangeListener listener;
    private User user;

    public static EmailDialogFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_USER, user);

        EmailDialogFragment frag = new EmailDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no null fallback here: onCreateDialog calls user.getEmail(), so a User must be
        // passed to newInstance.
        user = (User) getArguments().getSerializable(EXTRA_USER);
    }

    /**
     * Set listener
     *
     * @param listener listener
     * @return this fragment
     */
    public EmailDialogFragment setListener(OnUserDataChangeListener listener) {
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
        editText.setText(user.getEmail());

        builder.setTitle(R.string.profile_change_dialog_email);

        builder.setPositiveButton(R.string.save, (dialogInterface, which) -> {
            if (listener != null) {
                user.setEmail(editText.getText().toString().trim());
                listener.onUserDataChange(user);
            }
        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        builder.setView(v);

        //create the alertdialog object and return it
        AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to open together with the dialog, so the user can type at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }
}
