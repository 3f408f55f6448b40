/*
 * Runs the first step of registering or resetting a password. The user picks a country code, types
 * a mobile number and must accept the terms before a PIN challenge is posted. On success it opens
 * the PIN screen for a result, passing the same code and number. The country code is worked out
 * lazily in onResume, and a value from the country picker replaces it. The PIN screen's result
 * becomes this screen's result, and only RESULT_OK closes it.
 */
package no.syrorix.skanpark.activity;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.MobileData;
import no.syrorix.skanpark.model.PinChallenge;
import no.syrorix.skanpark.network.ServerPathUtility;
import no.syrorix.skanpark.util.CountryCodeUtility;

public class RegistrationActivity extends AppActivity {
    /**
     * The subclass routes this code to onPinVerificationResult.
     */
    public static final int REQUEST_PIN_VERIFICATION = 1;
    /**
     * The subclass matches this as a literal case 0 and routes it to onCountryCodeResult.
     */
    private static final int REQUEST_COUNTRY_CODE = 0;

    protected
    TextView introText;

    protected
    TextView countryCodeView;

    protected
    EditText mobileNumberView;

    protected
    CheckBox termsCheckBox;

    protected
    TextView termsView;

    protected
    Button nextButton;

    /**
     * Read from an intent extra; when true, init swaps in the reset-password title and intro text.
     */
    protected
    boolean isForgotPassword;

    protected
    String presetMobileNumber;

    /**
     * Null means no code has been chosen yet; onResume fills it in, and the subclass saves and
     * restores it across recreation.
     */
    protected String countryCode = null;

    protected void init() {
        // The terms string is used as a format whose placeholder receives the terms URL;
        // Html.fromHtml turns its markup into spans, and LinkMovementMethod makes the links
        // tappable.
        String message = String.format(getString(R.string.registration_terms), ServerPathUtility.getTermsURL(this));
        termsView.setText(Html.fromHtml(message));
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        if (isForgotPassword) {
            getSupportActionBar().setTitle(R.string.reset_password);
            introText.setText(R.string.reset_password_message);
        }

        if (presetMobileNumber != null) {
            mobileNumberView.setText(presetMobileNumber);
        }

        // Done on the keyboard takes the same path as the Next button; any other action returns
        // false and falls back to default handling.
        mobileNumberView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onNextButtonClick();
                return true;
            } else {
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a null code triggers the lookup, so a picked or restored code survives later
        // resumes; if the utility also returns null, the default string resource is used.
        if (countryCode == null) {
            countryCode = CountryCodeUtility.getCountryZipCode(getApplicationContext());
            if (countryCode == null) {
                countryCode = getString(R.string.default_country_code);
            }
        }
        // The plus sign is for display only; for example, a stored "47" shows as "+47".
        countryCodeView.setText("+" + countryCode);
    }

    protected void onNextButtonClick() {
        // With the box unchecked, only a toast is shown and no request is sent.
        if (termsCheckBox.isChecked()) {
            new BackgroundLoader<>(this, new SimpleBackgroundTask<PinChallenge>() {
                @Override
                public void onLoadStart() {
                    super.onLoadStart();
                    nextButton.setEnabled(false);
                }

                @Override
                public PinChallenge onLoadExecute() throws Exception {
                    // The number is read from the field, untrimmed, when the background step runs.
                    return api.call(service ->
                            service.postPinChallenge(
                                    new PinChallenge(new MobileData(countryCode, mobileNumberView.getText().toString()))
                            )
                    );
                }

                @Override
                public void onLoadSuccess(PinChallenge pinChallenge) {
                    super.onLoadSuccess(pinChallenge);
                    // The number is read from the field again when success arrives, so the PIN
                    // screen gets the text as it is at that moment.
                    PinVerificationActivity_.intent(RegistrationActivity.this)
                            .countryCode(countryCode)
                            .mobileNumber(mobileNumberView.getText().toString())
                            .startForResult(REQUEST_PIN_VERIFICATION);
                }

                @Override
                public void onLoadEnd(Context context) {
                    super.onLoadEnd(context);
                    nextButton.setEnabled(true);
                }
            }).start();
        } else {
            Toast.makeText(this, R.string.terms_not_accepted, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result is always forwarded, but only RESULT_OK closes the screen, so after a cancel the
     * user can try again.
     */
    protected void onPinVerificationResult(int resultCode) {
        setResult(resultCode);

        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    protected void onCountryCodeClick() {
        CountryCodeActivity_.intent(this)
                .startForResult(REQUEST_COUNTRY_CODE);
    }

    /**
     * Converts the picked int to text, for example 47 becomes "47"; any result other than OK keeps
     * the previous code, and the following onResume redisplays it.
     */
    public void onCountryCodeResult(int resultCode, int countryCode) {
        if (resultCode == RESULT_OK) {
            this.countryCode = countryCode + "";
        }
    }

}
