/*
 * Wires ExtendTicketActivity to its dependencies and views. onCreate injects prefs, api and the
 * ticket extra, then sets the layout, and the overridden setContentView notifies onViewChanged,
 * which finds each view, attaches the pay button click and calls init. onActivityResult routes
 * request code 1 with its purchase result extra to onExternalPaymentResult. IntentBuilder_ builds
 * start intents that carry the ticket extra.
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

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.PurchaseResult;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExtendTicketActivity_
        extends ExtendTicketActivity
        implements BeanHolder, HasViews, OnViewChangedListener {


    public final static String TICKET_EXTRA = "ticket";
    /**
     * Extra key under which the web terminal's purchase result is read in onActivityResult.
     */
    public final static String NO_WTW_SKANPARK_EXTRA_PURCHASERESULT_EXTRA = "no.syrorix.skanpark.extra.PURCHASE_RESULT";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so registrations made in init_ and super.onCreate land
        // on it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers the notifier, so views are looked up and init runs at this
        // point, after extras and api are ready.
        setContentView(R.layout.activity_extend_ticket);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the caller's expected view type decides T.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        // Extras are read before super.onCreate, so ticket is set before init ever runs.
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

    public static ExtendTicketActivity_.IntentBuilder_ intent(Context context) {
        return new ExtendTicketActivity_.IntentBuilder_(context);
    }

    public static ExtendTicketActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ExtendTicketActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never stored with putBean.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null when the layout lacks that id.
        timePickerView = hasViews.internalFindViewById(R.id.time_picker_layout);
        durationExpiryView = hasViews.internalFindViewById(R.id.rl_ticket_time_validity);
        zoneNameView = hasViews.internalFindViewById(R.id.tv_zone_name);
        priceTextView = hasViews.internalFindViewById(R.id.tv_price_text);
        carNameView = hasViews.internalFindViewById(R.id.tv_car_name);
        priceProgress = hasViews.internalFindViewById(R.id.price_progressbar);
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        // The click is wired only when the pay button exists in the layout.
        View view = hasViews.internalFindViewById(R.id.pay_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExtendTicketActivity_.this.onExtendClick();
                }

            });
        }
        // Runs after every view field is assigned, matching the @AfterViews contract of init.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras or no ticket key, ticket keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey(TICKET_EXTRA)) {
                ticket = ((Ticket) extras_.getSerializable(TICKET_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a replacement intent also replaces the ticket.
        injectExtras_();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Value 1 is REQUEST_EXTERNAL_PAYMENT in the parent; missing data yields an empty
            // Bundle, so the purchase result passed on is null.
            case 1:
                Bundle extras = ((data!= null && data.getExtras()!= null)?data.getExtras(): new Bundle());
                PurchaseResult dataPurchaseResult = ((PurchaseResult) extras.getSerializable(NO_WTW_SKANPARK_EXTRA_PURCHASERESULT_EXTRA));
                this.onExternalPaymentResult(resultCode, dataPurchaseResult);
                break;
            default:
                break;
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ExtendTicketActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExtendTicketActivity_.class);
        }

        /**
         * Uses the fragment's activity as context and remembers the fragment so startForResult
         * sends the result back to that fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ExtendTicketActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // A context that is not an Activity cannot receive a result, so the intent is
                // started plainly and requestCode is ignored.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ExtendTicketActivity_.IntentBuilder_ ticket(Ticket ticket) {
            // Stores the ticket under TICKET_EXTRA so injectExtras_ can read it back.
            return ((ExtendTicketActivity_.IntentBuilder_) super.extra(TICKET_EXTRA, ticket));
        }

    }

}
