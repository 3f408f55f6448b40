/*
 * Subclass that wires WebTerminalActivity to its layout and views, reads its PurchaseResult from
 * the intent extras, and provides an intent builder that stores that extra. During onCreate,
 * extras are injected in init_ before super.onCreate runs, so purchaseResult is already set when
 * the base class starts. Setting the layout fires onViewChanged, which finds the web view and the
 * progress overlay and then calls afterViews() followed by init().
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.PurchaseResult;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebTerminalActivity_
    extends WebTerminalActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Must match the literal key used by IntentBuilder_.purchaseResult, or injectExtras_ never
     * finds the value.
     */
    public static final String PURCHASE_RESULT_EXTRA = "purchaseResult";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle bundle) {
        // The local notifier is made current only while init_ and super.onCreate run, so the
        // listener registered in init_ attaches to it; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, which assigns webView and progressOverlay.
        setContentView(R.layout.external_payment_web_view_activity);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so purchaseResult is set before any base-class setup that
        // reads it.
        injectExtras_();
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

    public static WebTerminalActivity_.IntentBuilder_ intent(Context context) {
        return new WebTerminalActivity_.IntentBuilder_(context);
    }

    public static WebTerminalActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WebTerminalActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_ .get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.external_payment_web_view));
        progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay));
        // afterViews() runs before init(), so init's loading state is applied after the base
        // class's own view setup.
        afterViews();
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras or no matching key, purchaseResult keeps its earlier value, which is null
        // on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(PURCHASE_RESULT_EXTRA)) {
                purchaseResult = ((PurchaseResult) extras_.getSerializable(PURCHASE_RESULT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent is read again, so purchaseResult follows the newest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebTerminalActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebTerminalActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WebTerminalActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built intent delivers its result to that fragment; otherwise an Activity
            // context starts the target with the stored options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }  else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the requestCode is
                    // dropped and the target is started plainly.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public WebTerminalActivity_.IntentBuilder_ purchaseResult(PurchaseResult purchaseResult) {
            // Stores the PurchaseResult under the key that injectExtras_ reads back.
            return super.extra("purchaseResult", purchaseResult);
        }

    }

}
