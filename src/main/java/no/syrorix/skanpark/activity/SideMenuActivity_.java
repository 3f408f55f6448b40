/*
 * Subclass of SideMenuActivity that supplies its dependencies, binds its views, and routes
 * activity results and background work. onCreate makes its own view notifier current, then injects
 * prefs and api and registers itself as a view listener. Only after that does the parent's
 * onCreate run, after which the previous notifier is restored and the layout is set. Each
 * setContentView overload fires the notifier, which calls onViewChanged; that looks up the toolbar
 * and bottom navigation and then calls init, so init sees both views. A nested builder makes
 * intents that open this activity from a context or a fragment.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SideMenuActivity_
    extends SideMenuActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered in init_, because it is made the current notifier for
     * exactly the span of init_ and super.onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class, so there is one bean per class and a second put
     * for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = (new HashMap<Class<?>, Object>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so the registration there lands on this instance's
        // notifier. Restoring the old one afterwards does not matter to setContentView, which
        // notifies through the field directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the parent's onCreate runs before toolbar and
        // bottomNav are filled; they are filled when this call notifies onViewChanged.
        setContentView(no.syrorix.skanpark.R.layout.activity_side_menu_layout);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so prefs and api are already set when the parent's onCreate
     * runs.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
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

    public static SideMenuActivity_ .IntentBuilder_ intent(Context context) {
        return new SideMenuActivity_ .IntentBuilder_(context);
    }

    public static SideMenuActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new SideMenuActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Returns null when nothing was put for beanClass. The cast is unchecked and relies on
        // putBean pairing each class with a matching bean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up through the HasViews passed in, which resolves ids with findViewById
        // on this activity. init is called last so it can use both fields.
        toolbar = hasViews.internalFindViewById(no.syrorix.skanpark.R.id.toolbar)
        ;
        bottomNav = ((BottomNavigationView) hasViews.internalFindViewById(no.syrorix.skanpark.R.id.bottom_navigation));
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is passed to onPaymentFinished and 2 to onNotificationToneResult along
        // with the result intent; for any other code only the super call handles the result.
        switch (requestCode) {
            case 1:
                onPaymentFinished(resultCode);
                break;
            case 2:
                onNotificationToneResult(resultCode, data);
                break;
        }
    }

    /**
     * Moves the parent's updatePushToken onto BackgroundExecutor with zero delay, so callers on
     * the main thread return at once.
     */
    protected void updatePushToken() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    // SideMenuActivity_.super calls the parent body directly; calling
                    // updatePushToken here would hit this override again and queue a new task each
                    // time.
                    SideMenuActivity_.super.updatePushToken();
                } catch (final Throwable e) {
                    // A failure on the worker thread is passed to the default uncaught-exception
                    // handler instead of being dropped inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    /**
     * Builds an Intent aimed at SideMenuActivity_; the fragment constructor keeps the fragment so
     * it can start the activity and receive the result.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SideMenuActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SideMenuActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the intent's context.
            super(fragment.getActivity(), SideMenuActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first, then an activity context with the request code and
            // launch options. A non-activity context falls back to plain startActivity, which
            // drops requestCode so no result comes back.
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
