/*
 * Wires up the PIN screen through AndroidAnnotations. In onCreate it creates prefs and the API and
 * reads the extras before the base onCreate runs, then sets the layout. Setting any content view
 * fires onViewChanged, which binds the PIN field and the Next button, attaches the click handler
 * and then calls init, so init always sees bound views and injected extras. IntentBuilder_ lets
 * callers start the screen with the number and country code as extras. onActivityResult routes
 * request code 0 to onPasswordResult.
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

public final class PinVerificationActivity_
    extends PinVerificationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder, which writes them, and injectExtras_, which reads them;
     * both sides must use the same strings.
     */
    public final static String MOBILE_NUMBER_EXTRA = "mobileNumber";
    public final static String COUNTRY_CODE_EXTRA = "countryCode";
    /**
     * Belongs to this activity only; it gathers the listeners registered during init_ and notifies
     * them whenever a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds one object per class key; a second putBean for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so registerOnViewChangedListener in
        // init_ attaches to it; the previous notifier is put back after super.onCreate so other
        // screens keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so prefs, api and the extras are ready for any base-class
        // setup.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, then onViewChanged, then init; this is the
        // last step, so init runs with everything in place.
        setContentView(R.layout.activity_pinverification_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        // The fields can still be null after this if the starting intent left a key out; init
        // catches that case.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so whichever way a layout is set, the views are rebound and
        // init runs again.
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

    /**
     * Typical use: intent(ctx).countryCode(code).mobileNumber(number).startForResult(requestCode).
     */
    public static PinVerificationActivity_.IntentBuilder_ intent(Context context) {
        return new PinVerificationActivity_.IntentBuilder_(context);
    }

    public static PinVerificationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PinVerificationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null when no bean was stored for that class.
        return((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound by id with unchecked casts; if the layout lacks an id, the field is left null.
        pincodeView = ((EditText) hasViews.internalFindViewById(R.id.pincode));
        nextButton = ((Button) hasViews.internalFindViewById(R.id.next_button));
        {
            // The null check skips attaching the click handler when the layout has no Next button.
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
        // Called last, after the fields and the click handler are set.
        init();
    }

    private void injectExtras_() {
        // Only keys that are present get copied, so an absent key leaves the field as it was,
        // which is null on first creation.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MOBILE_NUMBER_EXTRA)) {
                mobileNumber = extras_.getString(MOBILE_NUMBER_EXTRA);
            }
            if (extras_.containsKey(COUNTRY_CODE_EXTRA)) {
                countryCode = extras_.getString(COUNTRY_CODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes the fields, but the views are not rebound and init does not run
        // again.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches REQUEST_SET_PASSWORD (0); any other request code is ignored after the super
            // call.
            case 0:
                onPasswordResult(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PinVerificationActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when it is present, startForResult goes through
         * the fragment so the fragment receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PinVerificationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must already be
            // attached.
            super(fragment.getActivity(), PinVerificationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in order: the fragment, then an Activity context with any stored options, then
            // a plain start with no result, since a non-Activity context cannot receive one.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returns a starter tied to the same context for follow-up calls after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Writes under MOBILE_NUMBER_EXTRA, which injectExtras_ reads back into mobileNumber.
         */
        public PinVerificationActivity_.IntentBuilder_ mobileNumber(String mobileNumber) {
            return super.extra(MOBILE_NUMBER_EXTRA, mobileNumber);
        }

        public PinVerificationActivity_.IntentBuilder_ countryCode(String countryCode) {
            return super.extra(COUNTRY_CODE_EXTRA, countryCode);
        }

    }

}
