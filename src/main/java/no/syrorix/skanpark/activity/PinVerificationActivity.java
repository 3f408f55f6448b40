/*
 * Lets the user confirm a phone number by entering a PIN. The number and country code must be set
 * before init runs, and if either is missing the screen shows a toast and closes. The Next button
 * and the keyboard's Done action both post the PIN with the number in a background task. On
 * success the PIN and a username built from the number are saved to prefs, and the password-change
 * screen opens for a result. That result then becomes this screen's result, and the screen closes.
 */
package no.syrorix.skanpark.activity;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.model.MobileData;
import no.syrorix.skanpark.model.PinVerification;
import no.syrorix.skanpark.model.User;
import no.syrorix.skanpark.model.VerifiedPin;

public class PinVerificationActivity extends AppActivity {
	/**
	 * Request code for the password-change screen; the subclass's onActivityResult routes a
	 * literal case 0 to onPasswordResult, so this value must stay 0.
	 */
	public static final int REQUEST_SET_PASSWORD = 0;

	protected
	EditText pincodeView;

	protected
	Button nextButton;

    protected
    String mobileNumber;

    protected
    String countryCode;

	/**
	 * Both fields come from intent extras that are injected before the views are bound; the early
	 * return keeps the listener off a screen that is already finishing.
	 */
	protected void init() {
        if (mobileNumber == null || countryCode == null) {
            Toast.makeText(this, "Mobile phone number or country code is missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

		// Done on the keyboard takes the same path as the Next button; returning false for any
		// other action leaves it to the default editor handling.
		pincodeView.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				onNextButtonClick();
				return true;
			} else
				return false;
		});
	}

	protected void onNextButtonClick() {
		// Trimming means " 1234 " is sent and later stored as "1234", so the request and the saved
		// password always agree.
		String password = pincodeView.getText().toString().trim();

        // Built once on the main thread and captured by the task, so the request and the stored
        // username use the same number and code.
        MobileData mobileData = new MobileData(this.countryCode, this.mobileNumber);

		new BackgroundLoader<>(this, new SimpleBackgroundTask<VerifiedPin>() {
			@Override
			public void onLoadStart() {
				super.onLoadStart();
				// Stops a second request from being started while one is in flight; onLoadEnd
				// turns the button back on.
				nextButton.setEnabled(false);
			}

			@Override
			public VerifiedPin onLoadExecute() throws Exception {
				PinVerification pinVerification = new PinVerification(mobileData, password);
				// Runs in the loader's background step; the returned VerifiedPin is handed to
				// onLoadSuccess on completion.
				return api.call(service -> service.postPinVerification(pinVerification));
			}

			@Override
			public void onLoadSuccess(VerifiedPin verifiedPin) {
				super.onLoadSuccess(verifiedPin);

                //Create temporary user
                User user = new User();
                user.setUserId(verifiedPin.getUserId());
                user.setMobileData(mobileData);

                //Store temporary login credentials
                prefs.edit()
                    .password().put(password)
                    .username().put(mobileData.toUsername())
                    .apply();

                //Start password change activity
                PasswordChangeActivity_.intent(PinVerificationActivity.this).startForResult(REQUEST_SET_PASSWORD);
			}

			@Override
			public void onLoadEnd(Context context) {
				super.onLoadEnd(context);
				// Re-enables the button that onLoadStart disabled, so another attempt can be made.
				nextButton.setEnabled(true);
			}
		}).start();
	}

	/**
	 * Hands the password screen's result code back to whoever started this screen;
	 * RegistrationActivity closes itself only on RESULT_OK.
	 */
	protected void onPasswordResult(int resultCode) {
		setResult(resultCode);
		finish();
	}

}
