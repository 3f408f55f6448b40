/*
 * Changes the password through fields for the current, new and repeated password. On Change, all
 * three entries are trimmed and passed to PasswordUtility.isPasswordCorrect. Only when it accepts
 * them is the new password handed to the listener set through setListener.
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
import no.syrorix.skanpark.util.PasswordUtility;

public class PasswordDialogFragment extends DialogFragment {

    private OnPasswordChangeListener listener;

    /**
     * Takes no arguments, so nothing is stored in a Bundle; the listener is a plain field and is
     * lost if the fragment is recreated.
     */
    public static PasswordDialogFragment newInstance(){
        return new PasswordDialogFragment();
    }

    /**
     * Set listener
     *
     * @param listener listener
     * @return this fragment
     */
    public PasswordDialogFragment setListener(OnPasswordChangeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //add dialog view to the alertdialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_change_password_layout, null);

        final EditText password = v.findViewById(R.id.et_password);
        final EditText newPassword = v.findViewById(R.id.et_new_password);
        final EditText repeatPassword = v.findViewById(R.id.et_repeat_password);


        // The builder button closes the dialog after this runs even when the check fails, so a
        // rejected entry means opening the dialog again.
        builder.setPositiveButton(R.string.change, (dialogInterface, which) -> {
            String pass = password.getText().toString().trim();
            String newPass = newPassword.getText().toString().trim();
            String repeatPass = repeatPassword.getText().toString().trim();
            if (listener != null && PasswordUtility.isPasswordCorrect(getActivity(), pass, newPass,
                    repeatPass)) {
                listener.onPasswordChange(newPass);
            }

        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        builder.setView(v);
        builder.setTitle(R.string.change_password);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    public interface OnPasswordChangeListener {
        void onPasswordChange(String newPassword);
    }
}
