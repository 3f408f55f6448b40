/*
 * Extends LoginActivity and binds its fields, click handlers, saved state and result handling
 * before the base logic runs. onCreate makes this activity's own notifier current, runs init_ to
 * create prefs and api, register for view callbacks and restore countryCode, then calls
 * super.onCreate, puts the previous notifier back and sets the login layout. Each setContentView
 * overload notifies listeners, so onViewChanged looks up the views, attaches the click handlers
 * and finally calls init(). onActivityResult sends request code 0 to onCountryCodeResult.
 * IntentBuilder_ starts the screen from a Context or a Fragment.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

public final class LoginActivity_ extends LoginActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key read as an int from the result bundle when request code 0 comes back in
     * onActivityResult.
     */
    public static final String NO_WTW_SKANPARK_EXTRA_COUNTRYCODE_EXTRA = "no.syrorix.skanpark.extra.COUNTRY_CODE";

    /**
     * Per-activity notifier; listeners registered on it while it is current get onViewChanged
     * after every setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Beans keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ runs so that registerOnViewChangedListener
        // attaches this activity to it and not to whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so prefs, api and the restored countryCode already exist when
        // the base onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; the overridden setContentView then fires
        // onViewChanged on this activity.
        setContentView(R.layout.activity_login_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException where the caller
        // assigns it, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        // Only countryCode is restored; on a first launch the bundle is null and the field keeps
        // its default.
        restoreSavedInstanceState_(savedInstanceState);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is set, so internalFindViewById can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, so these fields may be
        // null; listeners below are attached only to views that were found.
        countryCodeView = (EditText) hasViews.internalFindViewById(R.id.tv_country_code_text_view);
        mobileNumberView = (EditText) hasViews.internalFindViewById(R.id.login_mobile_number);
        passwordView = (EditText) hasViews.internalFindViewById(R.id.login_password);
        nextButton = (Button) hasViews.internalFindViewById(R.id.login_button);
        View view_country_code = hasViews.internalFindViewById(R.id.country_code_layout);
        View view_forgot_password = hasViews.internalFindViewById(R.id.forgot_password_button);
        if (view_country_code!= null) {
            view_country_code.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCountryCodeClick();
                }
            });
        }
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onLoginClick();
                }
            });
        }
        if (view_forgot_password!= null) {
            view_forgot_password.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onForgotPasswordClick();
                }
            });
        }
        // Called last, after every view field and click handler is bound, so init() can rely on
        // them.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "countryCode" key that restoreSavedInstanceState_ reads back.
        outState.putString("countryCode", countryCode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // getString yields null if the key is absent, which clears countryCode.
        countryCode = savedInstanceState.getString("countryCode");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 0 is handled; other codes get nothing beyond the super call.
            case  0 :
                // A missing intent or extras falls back to an empty Bundle, so getInt returns 0
                // and onCountryCodeResult still runs with the result code.
                Bundle countryCodeResultExtras_ = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
                onCountryCodeResult((resultCode), (countryCodeResultExtras_.getInt(NO_WTW_SKANPARK_EXTRA_COUNTRYCODE_EXTRA)));
                break;
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the intent context, and the fragment is kept so
            // startForResult can deliver the result to it.
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes precedence; an Activity context starts for result with any stored
            // options; any other context uses plain startActivity, so the request code is dropped
            // and no result comes back.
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

    }

}
