/*
 * Extends MapActivity and wires its fields, the optional start position and a launch builder
 * before the base logic runs. onCreate makes this activity's notifier current, runs init_ to
 * create prefs and api, register for view callbacks and copy the userPosition extra, then calls
 * super.onCreate, restores the previous notifier and sets the map layout. The setContentView
 * overloads fire onViewChanged, which finds the progress overlay and map fragment and then calls
 * init(). setIntent re-reads the extras, and IntentBuilder_ lets callers pass a position when
 * starting the screen.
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

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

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

public final class MapActivity_ extends MapActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Same key that injectExtras_ reads and the builder's userPosition method writes.
     */
    public static final String USER_POSITION_EXTRA = "userPosition";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so userPosition is already set when the base class uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating this layout creates the map fragment that onViewChanged then finds.
        setContentView(R.layout.map_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        api = API_.getInstance_(this, null);
        injectExtras_();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static MapActivity_.IntentBuilder_ intent(Context context) {
        return new MapActivity_.IntentBuilder_(context);
    }

    public static MapActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MapActivity_.IntentBuilder_(fragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressView = (ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_view);
        // Looked up through the fragment manager, after the layout is set, because the map is a
        // fragment rather than a view.
        mapFragment = (SupportMapFragment) findSupportFragmentById(R.id.map);
        // init() shows progressView and uses mapFragment, so it must follow both lookups.
        init();
    }

    private Fragment findSupportFragmentById(int fragmentId) {
        return (Fragment) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras userPosition keeps its current value, null on a first launch, and the map
        // opens at the default location.
        if (extras_ == null) {
            return ;
        }
        // The field is overwritten only when the key is present, so an intent without it leaves
        // the previous position.
        if (extras_.containsKey("userPosition")) {
            userPosition = ((LatLng)(extras_).getParcelable("userPosition"));
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-applies extras from a replacement intent, so userPosition follows the latest intent
        // that carries one.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MapActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MapActivity_.class);
            fragmentSupport_ = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            // Same start rules as the other builders: fragment first, then an Activity context for
            // a result, otherwise plain startActivity without a result.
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

        public MapActivity_.IntentBuilder_ userPosition(LatLng userPosition) {
            // Puts the LatLng under "userPosition", where injectExtras_ reads it back as a
            // Parcelable.
            return ((MapActivity_.IntentBuilder_) super.extra("userPosition", userPosition));
        }

    }

}
