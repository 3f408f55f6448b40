/*
 * Subclass of StopTicketActivity that reads the ticket id from the intent and starts the stop flow
 * once the layout is set. init_ runs before super.onCreate: it sets prefs and api, copies the
 * extra into ticketId, and registers this activity as a view listener. Setting the layout in
 * onCreate then calls onViewChanged, which calls init. setIntent reads the extra again, and the
 * nested builder's ticketId method writes it under the same key.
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

import java.util.HashMap;
import java.util.Map;

import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StopTicketActivity_
    extends StopTicketActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The key shared by injectExtras_ and the builder's ticketId method; the id only arrives if
     * both use it.
     */
    public final static String TICKET_ID_EXTRA = "ticketId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = (new HashMap<Class<?>, Object>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(no.syrorix.skanpark.R.layout.stop_ticket_activity);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Extras are read before super.onCreate and before the layout is set, so ticketId is already
     * set when init runs from onViewChanged.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        api = API_.getInstance_(this, null);
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static StopTicketActivity_ .IntentBuilder_ intent(Context context) {
        return new StopTicketActivity_ .IntentBuilder_(context);
    }

    public static StopTicketActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new StopTicketActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Returns null when no bean was put for beanClass; the cast is unchecked and relies on
        // putBean's pairing.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no ticketId key, the field keeps its current value, which is 0 on a
        // fresh activity, and init then looks up ticket 0.
        if (extras_!= null) {
            if (extras_.containsKey(TICKET_ID_EXTRA)) {
                ticketId = extras_.getInt(TICKET_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra when the intent is replaced, but init is not run again, so the ticket
        // looked up earlier stays in use.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached through the setContentView call in onCreate; init does the ticket lookup and
        // shows the dialog.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<StopTicketActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StopTicketActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StopTicketActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first, then an activity context with the request code and
            // options. A plain context uses startActivity, where requestCode is dropped.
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
         * Stores the id as an int extra, which injectExtras_ reads back with getInt.
         */
        public StopTicketActivity_ .IntentBuilder_ ticketId(int ticketId) {
            return super.extra(TICKET_ID_EXTRA, ticketId);
        }

    }

}
