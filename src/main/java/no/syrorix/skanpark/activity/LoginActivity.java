/*
 * Logs a user in by mobile number and password. The login button is enabled only while both fields
 * hold non-blank text. The username is the country code and number joined by an underscore;
 * credentials are written to prefs before the user request, and the app root is reset both before
 * the request and after success. The country code comes from the picker result, otherwise from
 * CountryCodeUtility, otherwise from a default string resource.
 */
package no.syrorix.skanpark.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.User;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.util.CountryCodeUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login_layout)
public class LoginActivity extends AppActivity {

    /**
     * Request code for the country picker; onCountryCodeResult is bound to the same value.
     */
    private static final int REQUEST_COUNTRY_CODE = 0;

    @ViewById(R.id.login_mobile_number)
    protected EditText mobileNumberView;

    @ViewById(R.id.login_password)
    protected EditText passwordView;

    @ViewById(R.id.tv_country_code_text_view)
    protected EditText countryCodeView;

    @Pref
    protected Prefs_ prefs;

    @ViewById(R.id.login_button)
    protected Button nextButton;

    /**
     * Country code digits without the plus sign; null until onResume or the picker fills it.
     */
    protected String countryCode;

    @AfterViews
    protected void init() {
        // The keyboard's done action on the password field starts a login as if the button were
        // pressed; other actions are left to the system.
        passwordView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onLoginClick();
                return true;
            }
            return false;
        });

        passwordView.addTextChangedListener(watcher);
        mobileNumberView.addTextChangedListener(watcher);
        bind();
    }

    /**
     * Only onTextChanged reacts, re-checking whether the button may be enabled.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            bind();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void bind() {
        // Text made only of whitespace counts as empty, keeping the button disabled.
        nextButton.setEnabled(
                (passwordView.getText().toString().trim().length() > 0 && mobileNumberView.getText().toString().trim().length() > 0)
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A code chosen in the picker persists across resumes because the lookup runs only while
        // countryCode is null; the picker result arrives before onResume, so the chosen code is
        // shown.
        if (countryCode == null) {
            // if no manual selection, get network code
            countryCode = CountryCodeUtility.getCountryZipCode(getApplicationContext());
            if (countryCode == null) {
                // otherwise use default country code
                countryCode = getString(R.string.default_country_code);
            }
        }
        countryCodeView.setText("+" + countryCode);
    }

    @Click(R.id.country_code_layout)
    protected void onCountryCodeClick() {
        CountryCodeActivity_.intent(this).startForResult(REQUEST_COUNTRY_CODE);
    }

    @Click(R.id.login_button)
    protected void onLoginClick() {
        // Country code 47 and number 12345678 give 47_12345678; the number is used untrimmed here,
        // unlike the check in bind.
        final String username = countryCode + "_" + mobileNumberView.getEditableText().toString();
        final String password = passwordView.getEditableText().toString();
        new BackgroundLoader<User>(this, new SimpleBackgroundTask<User>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                nextButton.setEnabled(false);
            }

            @Override
            public User onLoadExecute() throws Exception {
                // Clears the cached root before new credentials are used.
                app.setRoot(null);
                // Username and password are saved before the request is made.
                prefs.edit().username().put(username).password().put(password).apply();
                return api.call(Service::getUser);
            }

            @Override
            public void onLoadSuccess(User value) {
                super.onLoadSuccess(value);
                //Reset root in case it was set during this processing
                app.setRoot(null);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoadError(Context context, Exception e) {
                super.onLoadError(context, e);
                // A failed login blanks the stored password but keeps the username.
                prefs.edit().password().put("").apply();
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                // Runs after success and failure, re-enabling the button disabled in onLoadStart.
                nextButton.setEnabled(true);
            }
        }).start();
    }

    @Click(R.id.forgot_password_button)
    protected void onForgotPasswordClick() {
        // Opens registration in forgot password mode with the trimmed number and closes this
        // screen.
        RegistrationActivity_.intent(this)
                .isForgotPassword(true)
                .presetMobileNumber(mobileNumberView.getText().toString().trim())
                .start();
        finish();
    }

    @OnActivityResult(REQUEST_COUNTRY_CODE)
    public void onCountryCodeResult(int resultCode, @OnActivityResult.Extra(CountryCodeActivity.EXTRA_COUNTRY_CODE) int country) {
        if (resultCode == RESULT_OK) {
            // The picked code is stored as text; any result other than OK leaves the previous code
            // in place.
            countryCode = country + "";
        }
    }
}
