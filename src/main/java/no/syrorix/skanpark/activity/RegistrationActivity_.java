/*
 * Wires up the registration screen through AndroidAnnotations. In onCreate it creates prefs and
 * the API, reads the extras and restores the saved country code, all before the base onCreate, and
 * then sets the layout. Setting the layout fires onViewChanged, which binds the six views,
 * attaches the Next and country-code click handlers and calls init. countryCode is saved in
 * onSaveInstanceState so a recreated screen keeps the user's choice. onActivityResult decodes the
 * picker's int extra for request 0 and forwards the PIN result for request 1.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegistrationActivity_
    extends RegistrationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys written by the builder and read by injectExtras_; the two must match.
     */
    public final static String IS_FORGOT_PASSWORD_EXTRA = "isForgotPassword";
    public final static String PRESET_MOBILE_NUMBER_EXTRA = "presetMobileNumber";
    /**
     * Key for the int country code that is read from the picker's result data in onActivityResult.
     */
    public final static String NO_WTW_SKANPARK_EXTRA_COUNTRYCODE_EXTRA = "no.syrorix.skanpark.extra.COUNTRY_CODE";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ registers the view listener, then
        // restores the previous one so other screens are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which runs init with the views bound and the
        // extras read.
        setContentView(R.layout.activity_registration_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        injectExtras_();
        // Restores after the extras are read; with no saved bundle countryCode stays null, and
        // onResume looks it up.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the layout rebinds the views and runs init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegistrationActivity_.IntentBuilder_ intent(Context context) {
        return new RegistrationActivity_.IntentBuilder_(context);
    }

    public static RegistrationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegistrationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null when nothing is stored for the class.
        return((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound by id with unchecked casts; a missing id leaves its field null.
        introText = ((TextView) hasViews.internalFindViewById(R.id.intro_text));
        countryCodeView = ((TextView) hasViews.internalFindViewById(R.id.tv_country_code_text_view));
        mobileNumberView = ((EditText) hasViews.internalFindViewById(R.id.mobile_number));
        termsCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.terms_checkbox));
        termsView = ((TextView) hasViews.internalFindViewById(R.id.tv_terms));
        nextButton = ((Button) hasViews.internalFindViewById(R.id.next_button));
        {
            // Attaches the Next handler only if the layout has that button.
            View view = hasViews.internalFindViewById(R.id.next_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onNextButtonClick();
                    }

                }

                );
            }
        }
        {
            // Tapping the country-code row opens the picker through onCountryCodeClick.
            View view_country_code_layout_oac = hasViews.internalFindViewById(R.id.country_code_layout);
            if (view_country_code_layout_oac!= null) {
                view_country_code_layout_oac.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onCountryCodeClick();
                    }

                }

                );
            }
        }
        // Runs last, after every field and handler is set.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only keys that are present are copied; otherwise isForgotPassword stays false and
            // presetMobileNumber stays null.
            if (extras_.containsKey(IS_FORGOT_PASSWORD_EXTRA)) {
                isForgotPassword = extras_.getBoolean(IS_FORGOT_PASSWORD_EXTRA);
            }
            if (extras_.containsKey(PRESET_MOBILE_NUMBER_EXTRA)) {
                presetMobileNumber = extras_.getString(PRESET_MOBILE_NUMBER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes the fields from a new intent, but the views are not rebound and init does not
        // run again.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // May save null when no code was resolved yet; after a restore, onResume then looks the
        // code up again.
        savedInstanceState.putString("countryCode", countryCode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A bundle without the key also yields null, which sends onResume back through the lookup.
        countryCode = savedInstanceState.getString("countryCode");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Case 0 is REQUEST_COUNTRY_CODE, written as a literal because that constant is
            // private in the base class. With no data an empty bundle is used, so getInt returns
            // 0, and onCountryCodeResult applies the value only on RESULT_OK.
            case 0:
                Bundle b;
                if ((data!= null)&&(data.getExtras()!= null)) {
                    b = data.getExtras();
                } else {
                    b = new Bundle();
                }
                onCountryCodeResult(resultCode, b.getInt(NO_WTW_SKANPARK_EXTRA_COUNTRYCODE_EXTRA));
                break;
            // Forwards the PIN screen's result; any other request code is ignored after the super
            // call.
            case REQUEST_PIN_VERIFICATION:
                onPinVerificationResult(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegistrationActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, startForResult delivers the result
         * to the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegistrationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes the fragment's host activity as the context, so the fragment must already be
            // attached.
            super(fragment.getActivity(), RegistrationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in order: the fragment, then an Activity context with stored options, then a
            // plain start that ignores requestCode because a non-Activity context cannot receive a
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Written under IS_FORGOT_PASSWORD_EXTRA; when true, init switches the title and intro
         * text to the reset versions.
         */
        public RegistrationActivity_.IntentBuilder_ isForgotPassword(boolean isForgotPassword) {
            return super.extra(IS_FORGOT_PASSWORD_EXTRA, isForgotPassword);
        }

        /**
         * Written under PRESET_MOBILE_NUMBER_EXTRA; init copies it into the number field when it
         * is not null.
         */
        public RegistrationActivity_.IntentBuilder_ presetMobileNumber(String presetMobileNumber) {
            return super.extra(PRESET_MOBILE_NUMBER_EXTRA, presetMobileNumber);
        }

    }

}
