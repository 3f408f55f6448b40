/*
 * Subclass of CreateCarActivity that supplies its dependencies, view binding, options menu and
 * launch intents. onCreate makes this instance's notifier current while init_ creates prefs and
 * api and registers the activity as a view listener, then restores the previous notifier. Setting
 * the activity_add_car layout goes through the overridden setContentView, which fires
 * onViewChanged. That callback looks up the four form views and only then calls init. The save
 * menu item and IntentBuilder_ both lead into the parent's save flow and launch path.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public final class CreateCarActivity_ extends CreateCarActivity implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; every setContentView overload notifies it, so each content change
     * rebinds the views and runs init again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean and putBean, keyed by class, with one bean per class; a later put
     * replaces an earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // Registration in init_ attaches to whichever notifier is current. Swapping this one in
        // ties the listener to this activity, and restoring it afterwards leaves other instances
        // unaffected.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Called after the notifier is restored, but it notifies the instance's own notifier
        // directly, so onViewChanged still fires here.
        setContentView(R.layout.activity_add_car);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // prefs and api are assigned before super.onCreate, so they are already set when the base
        // class's onCreate runs.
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

    public static CreateCarActivity_.IntentBuilder_ intent(Context context) {
        return new CreateCarActivity_.IntentBuilder_(context);
    }

    public static CreateCarActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CreateCarActivity_.IntentBuilder_(fragment);
    }

    /**
     * Unchecked cast; returns null when nothing was stored for the class.
     */
    public <T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is missing from the layout, and the cast throws if the
        // view has another type.
        nameView = ((EditText) hasViews.internalFindViewById(R.id.name_value));
        numberView = ((EditText) hasViews.internalFindViewById(R.id.number_value));
        progressView = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_view));
        isElectricCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.isElectricCheckbox));
        // Runs last because init uses numberView and the window, which must exist by now.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater_ = getMenuInflater();
        menuInflater_.inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar save and the keyboard Done action trigger the same save flow.
            case R.id.action_save:
                onSaveButtonClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateCarActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateCarActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment so that
            // startForResult can deliver the result to it.
            super(fragment.getActivity(), CreateCarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself. An Activity context starts for a result with
            // any stored options. Any other context starts the activity plainly, so the request
            // code is dropped and no result comes back.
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
