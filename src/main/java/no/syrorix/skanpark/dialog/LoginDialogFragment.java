/*
 * Tells the user that the operation needs a login. The positive button starts LoginActivity_ and
 * the negative button starts RegistrationActivity_, each from the hosting activity.
 */
package no.syrorix.skanpark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.activity.LoginActivity_;
import no.syrorix.skanpark.activity.RegistrationActivity_;

public class LoginDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Neither handler dismisses the dialog explicitly; AlertDialog closes itself after a
        // builder button is clicked.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.log_in).
                setMessage(R.string.must_be_logged_in_to_complete_operation).
                setNegativeButton(R.string.new_user, (dialog, which) -> RegistrationActivity_.intent(getActivity()).start())
                .setPositiveButton(R.string.log_in, (dialog, which) -> LoginActivity_.intent(getActivity()).start())
                .create();
    }
}
