/*
 * Subclass that wires TicketTypeListActivity to its layout, views, beans and options menu, and
 * provides an intent builder for starting it. In onCreate, the init_ step registers this activity
 * with a local view-change notifier and creates prefs, api and both adapters before super.onCreate
 * runs. The later setContentView call then fires onViewChanged, which looks up each view and calls
 * init(), so the list setup runs inside onCreate, before onResume. The menu's map action and the
 * map's returned result are routed to the parent's handlers.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.adapter.TicketTypeAdapter_;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketTypeListActivity_
    extends TicketTypeListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects view-change listeners during creation; every setContentView override notifies it,
     * and onViewChanged then runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store behind getBean and putBean, keyed by class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle bundle) {
        // The local notifier is made current only for the span of init_ and super.onCreate, so
        // registerOnViewChangedListener in init_ attaches to it; the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which fills the view fields and runs init().
        setContentView(R.layout.ticket_type_list_activity);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        nearbyAdapter = TicketTypeAdapter_.getInstance_(this, null);
        // Both adapters must exist before init() attaches them to the lists.
        otherAdapter = TicketTypeAdapter_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the layout looks up the views again
        // and reruns init().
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

    public static TicketTypeListActivity_.IntentBuilder_ intent(Context context) {
        return new TicketTypeListActivity_.IntentBuilder_(context);
    }

    public static TicketTypeListActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new TicketTypeListActivity_.IntentBuilder_(supportFragment);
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
        searchView = ((EditText) hasViews.internalFindViewById(R.id.search));
        nearbyListView = ((RecyclerView) hasViews.internalFindViewById(R.id.nearby_list_view));
        otherListView = ((RecyclerView) hasViews.internalFindViewById(R.id.other_list_view));
        progressView = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_view));
        nearbySectionHeader = ((TextView) hasViews.internalFindViewById(R.id.nearby_section_header));
        // init() runs only after every view field is assigned; it dereferences them right away.
        init();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ticket_type_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the map menu action; any other item falls through to the parent.
        if (item.getItemId() == R.id.action_ticket_type_map) {
            onMapActionButtonClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
        // request code used when starting the map activity
        if (requestCode == 2)
            onMapTicketTypeResult(resultCode, data);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TicketTypeListActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TicketTypeListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TicketTypeListActivity_.class);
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

    }

}
