/*
 * Subclass of CreateCreditCardActivity that creates its dependencies, binds its views and provides
 * launch intents. onCreate makes this instance's notifier current while init_ creates prefs and
 * api and registers the activity as a listener, then restores the previous notifier. Setting
 * activity_add_creditcard_layout triggers onViewChanged through the overridden setContentView.
 * That callback binds the five views, wires the nickname button to the store action, and only then
 * calls init. IntentBuilder_ starts the activity from a context or a fragment.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateCreditCardActivity_ extends CreateCreditCardActivity implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; every setContentView overload notifies it and so re-runs
     * onViewChanged, which binds views, adds the click listener and calls init again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, one entry per class key; a missing key yields null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // While this notifier is current, registration in init_ attaches to it. Restoring the
        // previous one afterwards keeps other instances separate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // The overridden setContentView notifies this instance's own notifier, so the views are
        // bound and init runs here.
        setContentView(R.layout.activity_add_creditcard_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // prefs and api exist before super.onCreate and before init loads the web page.
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static CreateCreditCardActivity_.IntentBuilder_ intent(Context context) {
        return new CreateCreditCardActivity_.IntentBuilder_(context);
    }

    public static CreateCreditCardActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CreateCreditCardActivity_.IntentBuilder_(fragment);
    }

    public <T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids absent from the layout; the casts throw if a view has
        // another type.
        webView = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        editCreditCardViewGroup = ((ViewGroup) hasViews.internalFindViewById(R.id.edit_creditcard_layout));
        nicknameView = ((EditText) hasViews.internalFindViewById(R.id.edit_creditcard_nick_text));
        storeNicknameButton = ((Button) hasViews.internalFindViewById(R.id.edit_creditcard_button));
        progressView = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_view));
        // The same button is looked up again to attach the listener, which is skipped when the id
        // is absent.
        View view_ = hasViews.internalFindViewById(R.id.edit_creditcard_button);
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onStoreNicknameButtonClick();
                }

            }
            );
        }
        // Called only after all views are bound, since init configures the web view and uses the
        // overlay.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateCreditCardActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateCreditCardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, and the fragment is kept so it
            // receives the result.
            super(fragment.getActivity(), CreateCreditCardActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result directly, and an Activity context starts for a result
            // with any stored options. Any other context starts the activity without a result, and
            // the request code is ignored.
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
