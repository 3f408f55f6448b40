/*
 * Performs the wiring that PaymentActivity's annotations declare. In onCreate it sets up the
 * preferences, API, adapter and intent extras; setContentView then binds the views and click
 * handlers and calls init. It routes activity results by request code to the two result handlers,
 * moves requireNewTermsAccept and acceptNewTerms onto the UI thread and acceptNewTermsStart onto a
 * background executor. IntentBuilder_ writes the extras under the same keys that injectExtras_
 * reads back.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.adapter.PaymentMethodAdapter_;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.PurchaseResult;
import no.syrorix.skanpark.model.TicketType;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Holds beans by class in beans_ for BeanHolder lookups and acts as its own view-change listener.
 */
public final class PaymentActivity_ extends PaymentActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    public static final String PARKING_FROM_TIME_EXTRA = "parkingFromTime";
    public static final String TICKET_TYPE_EXTRA = "ticketType";
    public static final String PARKING_TIME_TO_EXTRA = "parkingTimeTo";
    public static final String CAR_EXTRA = "car";
    public static final String NO_WTW_SKANPARK_EXTRA_CREDITCARDID_EXTRA = "no.syrorix.skanpark.extra.CREDIT_CARD_ID";
    public static final String NO_WTW_SKANPARK_EXTRA_PURCHASERESULT_EXTRA = "no.syrorix.skanpark.extra.PURCHASE_RESULT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ registers the listener, then restores
        // the previous one, so the registration lands only on this activity's notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Setup runs before super.onCreate, so fields and extras are set before the base class's
        // onCreate code.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Setting the layout triggers onViewChanged, so views are bound and init runs inside
        // onCreate, before the first onResume.
        setContentView(R.layout.activity_payment_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        paymentMethodAdapter = PaymentMethodAdapter_.getInstance_(this, null);
        // Extras are read here and again whenever setIntent replaces the intent.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so every way of setting content rebinds the views
        // and reruns init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PaymentActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentActivity_.IntentBuilder_(context);
    }

    public static PaymentActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PaymentActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are read from the current content; an id missing from the layout leaves its field
        // null.
        paymentMethodList = hasViews.internalFindViewById(R.id.payment_list);
        durationExpiryView = hasViews.internalFindViewById(R.id.rl_ticket_time_validity);
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        rememberPositionCheckbox = hasViews.internalFindViewById(R.id.remember_my_position);
        rememberPositionSubtitle = hasViews.internalFindViewById(R.id.remember_my_position_subtitle);
        View view_add_new_credit_card = hasViews.internalFindViewById(R.id.add_new_credit_card);
        View view_checkbox_wrapper = hasViews.internalFindViewById(R.id.remember_my_position_wrapper);
        // Click handlers are attached only when their views exist in the layout.
        if (view_add_new_credit_card != null) {
            view_add_new_credit_card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentActivity_.this.onNewCreditCardClick();
                }
            });
        }
        if (view_checkbox_wrapper != null) {
            view_checkbox_wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentActivity_.this.onCheckBoxWrapperClick();
                }
            });
        }
        // init runs last, after every view field is set, because it uses them.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys that are present are copied, so missing extras keep their defaults; for
        // example, parkingTimeTo stays 0 and init skips the expiry text.
        if (extras_ != null) {
            if (extras_.containsKey(CAR_EXTRA)) {
                car = ((Car)(extras_.getSerializable(CAR_EXTRA)));
            }
            if (extras_.containsKey(TICKET_TYPE_EXTRA)) {
                ticketType = ((TicketType)(extras_.getSerializable(TICKET_TYPE_EXTRA)));
            }
            if (extras_.containsKey(PARKING_TIME_TO_EXTRA)) {
                parkingTimeTo = extras_.getInt(PARKING_TIME_TO_EXTRA);
            }
            if (extras_.containsKey(PARKING_FROM_TIME_EXTRA)) {
                parkingFromTime = extras_.getLong(PARKING_FROM_TIME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Cases 0 and 2 match REQUEST_CREATE_CREDIT_CARD and REQUEST_EXTERNAL_PAYMENT; other
            // request codes are ignored.
            case 0:
                // A missing result intent or extras bundle falls back to an empty Bundle, so the
                // card id reads as 0 and the purchase result as null.
                onCreditCardAdded(resultCode, (((data!= null)&&(data.getExtras()!= null))?data.getExtras() : new Bundle()) .getInt(NO_WTW_SKANPARK_EXTRA_CREDITCARDID_EXTRA));
                break;
            case 2:
                onExternalPaymentResult(resultCode, (PurchaseResult) (((data!= null)&&(data.getExtras()!= null))?data.getExtras() : new Bundle()) .getSerializable(NO_WTW_SKANPARK_EXTRA_PURCHASERESULT_EXTRA));
                break;
        }
    }

    @Override
    protected void requireNewTermsAccept() {
        // Hands the call to UiThreadExecutor with no delay, so background callers can show the
        // dialog.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PaymentActivity_.super.requireNewTermsAccept();
            }
        }, 0L);
    }

    @Override
    protected void acceptNewTerms() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PaymentActivity_.super.acceptNewTerms();
            }
        }, 0L);
    }

    @Override
    protected void acceptNewTermsStart() {
        // Runs the network call off the UI thread; any throwable is passed to the default
        // uncaught-exception handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentActivity_.super.acceptNewTermsStart();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<PaymentActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity itself so the result returns to that fragment. A
            // context that is not an activity cannot receive a result, so it falls back to
            // startActivity and the request code is dropped.
            if (fragmentSupport_ != null) {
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

        public PaymentActivity_.IntentBuilder_ car(Car car) {
            // Each setter stores under the key injectExtras_ reads; Car and TicketType go in as
            // Serializable values and come back through getSerializable.
            return super.extra(CAR_EXTRA, car);
        }

        public PaymentActivity_.IntentBuilder_ ticketType(TicketType ticketType) {
            return super.extra(TICKET_TYPE_EXTRA, ticketType);
        }

        public PaymentActivity_.IntentBuilder_ parkingTimeTo(int parkingTimeTo) {
            return super.extra(PARKING_TIME_TO_EXTRA, parkingTimeTo);
        }

        public PaymentActivity_.IntentBuilder_ parkingFromTime(long parkingFromTime) {
            return super.extra(PARKING_FROM_TIME_EXTRA, parkingFromTime);
        }
    }
}
