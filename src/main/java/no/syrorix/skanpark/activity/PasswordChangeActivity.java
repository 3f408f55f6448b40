/*
 * Lets the user set a new password: it checks the entry, sends it to the server, then saves it
 * locally and returns RESULT_OK. init makes the keyboard's Done action on the confirmation field
 * behave like the next button. onNextButtonClick checks the minimum length and that both fields
 * match, and shows the first error as a toast; only a valid entry reaches setNewPassword. That
 * method shows progress, sends the change through api, and on success clears the app root, saves
 * the password in prefs and finishes.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.Password;

public class PasswordChangeActivity extends AppActivity {

    protected EditText passwordView;

    protected EditText passwordConfirmView;

    protected ProgressOverlayView progressView;

    protected void init() {
        // Set listener on password confirmation field
        passwordConfirmView.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true marks the Done action as handled; other actions fall through to
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onNextButtonClick();
                return true;
            }
            return false;
        });
    }

    protected void onNextButtonClick() {
        // Validate password
        int requiredPasswordLength = getResources().getInteger(R.integer.password_length);
        // Both fields are trimmed before comparing. Example: with a required length of 4, "abc"
        // gives the too-short message formatted with 4, while "abcd" against "abce" gives the
        // mismatch message.
        String password = passwordView.getText().toString().trim();
        String errorMessage = "";
        if (password.length() < requiredPasswordLength) {
            errorMessage = String.format(getResources().getString(R.string.password_to_short_error), requiredPasswordLength);
        } else if (!password.equals(passwordConfirmView.getText().toString().trim())) {
            errorMessage = getResources().getString(R.string.password_not_equal_error);
        }

        // An empty message means both checks passed; only then does the request run.
        if (TextUtils.isEmpty(errorMessage)) {
            setNewPassword(password);
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void setNewPassword(String password) {
        new BackgroundLoader<>(this, new SimpleBackgroundTask<Void>() {
            @Override
            public void onLoadStart() {
                super.onLoadStart();

                progressView.show();
            }

            @Override
            public Void onLoadExecute() throws Exception {
                // The request body is a Password built from the trimmed value.
                api.callVoid(service -> service.putPasswordChange(new Password(password)));
                return null;
            }

            @Override
            public void onLoadSuccess(Void param) {
                super.onLoadSuccess(param);

                // Runs only after the server accepts the change, so the root is cleared and the
                // new password stored only on success.
                app.setRoot(null);
                prefs.edit().password().put(password).apply();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);

                // Not hidden after a success, since finish() has already been called.
                if (!isFinishing())
                    progressView.hide();
            }
        }).start();
    }
}
