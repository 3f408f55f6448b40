/*
 * Subclass of SplashScreenActivity that sets prefs and api before the parent's onCreate runs, then
 * sets the splash layout. init_ registers no view listener, so setting the layout fires a notifier
 * that this class gives no listener and no views are looked up. A bean map keyed by class and a
 * nested intent builder complete it.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashScreenActivity_
    extends SplashScreenActivity
    implements BeanHolder, HasViews
{

    /**
     * Made the current notifier only while init_ and super.onCreate run; setContentView notifies
     * through this field directly.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = (new HashMap<Class<?>, Object>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate and still before onResume starts the load.
        setContentView(no.syrorix.skanpark.R.layout.activity_splash_screen_layout);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Both fields must be set before super.onCreate, because onResume then calls doSetupCall,
     * which uses api and prefs on the background thread.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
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

    public static SplashScreenActivity_ .IntentBuilder_ intent(Context context) {
        return new SplashScreenActivity_ .IntentBuilder_(context);
    }

    public static SplashScreenActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new SplashScreenActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Returns null when no bean was put for beanClass; the cast is unchecked and relies on
        // putBean's class and bean pairing.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Builds an Intent aimed at SplashScreenActivity_; the fragment constructor keeps the
     * fragment, whose host activity supplies the context.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SplashScreenActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashScreenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashScreenActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first, then an activity context with the request code and
            // options. A plain context falls back to startActivity, where requestCode is dropped
            // and no result is delivered.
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
