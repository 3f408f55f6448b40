/*
 * Hooks OrderFragment into the Android lifecycle through AndroidAnnotations helpers. onCreate
 * creates prefs and the API, registers for view notification and restores the selection from the
 * saved bundle. Once the view exists, onViewChanged finds the views, hooks the pay button and
 * calls init. Activity results for the two request codes are unpacked into a Car or TicketType and
 * handed to onCarSelectedResult or onZoneSelected. Views are cleared in onDestroyView, and the
 * selection and duration restriction are saved under fixed bundle keys.
 */
package no.syrorix.skanpark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.TicketType;
import no.syrorix.skanpark.model.TicketTypeDurationRestriction;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderFragment_
    extends OrderFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys under which the car list and the ticket type list put their chosen object in the
     * result intent.
     */
    public static final String NO_WTW_SKANPARK_EXTRA_CAR_EXTRA = "no.syrorix.skanpark.extra.CAR";
    public static final String NO_WTW_SKANPARK_EXTRA_SELECTEDTICKETTYPE_EXTRA = "no.syrorix.skanpark.extra.SELECTED_TICKET_TYPE";
    /**
     * Per-instance notifier, so the registration made during onCreate fires onViewChanged only for
     * this fragment's view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Objects stored and returned by class through putBean and getBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in around init_ so that registerOnViewChangedListener targets this fragment's
        // notifier. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs, api and the restored fields are already set when
        // the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null) ? null :(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_order_layout only when the base class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_order_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are nulled here, which is why OrderFragment's callbacks check isAdded or a
        // null view before touching them.
        contentView_ = null;
        carView = null;
        zoneChoice = null;
        priceText = null;
        priceProgress = null;
        durationExpiryView = null;
        payButton = null;
        timePickerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(getActivity(), this);
        // Restoring here, before onResume, lets restoreSelection keep the saved car and ticket
        // type instead of looking up the preference ids.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which finds the views and calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builder whose build returns an OrderFragment_ carrying the collected arguments.
     */
    public static OrderFragment_.FragmentBuilder_ builder() {
        return new OrderFragment_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up in contentView_; an id missing from the layout leaves its field
        // null.
        carView = hasViews.internalFindViewById(R.id.car_view);
        zoneChoice = hasViews.internalFindViewById(R.id.zone_choice);
        priceText = hasViews.internalFindViewById(R.id.tv_price_text);
        priceProgress = hasViews.internalFindViewById(R.id.price_progressbar);
        durationExpiryView = hasViews.internalFindViewById(R.id.rl_ticket_time_validity);
        payButton = hasViews.internalFindViewById(R.id.pay_button);
        timePickerView = hasViews.internalFindViewById(R.id.time_picker_layout);
        {
            // Routes a click on the pay button to onPayButtonClick.
            View view = hasViews.internalFindViewById(R.id.pay_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OrderFragment_.this.onPayButtonClick();
                    }

                }
                );
            }
        }
        // Called last so that init sees every view field set.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that restoreSavedInstanceState_ reads back.
        outState.putSerializable("selectedCar", selectedCar);
        outState.putSerializable("selectedTicketType", selectedTicketType);
        outState.putSerializable("ticketTypeDurationRestriction", ticketTypeDurationRestriction);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start has no bundle and keeps the field defaults.
        if (savedInstanceState == null) {
            return ;
        }
        selectedCar = ((Car) savedInstanceState.getSerializable("selectedCar"));
        selectedTicketType = ((TicketType) savedInstanceState.getSerializable("selectedTicketType"));
        ticketTypeDurationRestriction = ((TicketTypeDurationRestriction) savedInstanceState.getSerializable("ticketTypeDurationRestriction"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases 0 and 1 match REQUEST_SELECT_CAR and REQUEST_SELECT_TICKET_TYPE in OrderFragment.
        // The payment screen also returns under 1.
        switch (requestCode) {
            // car selection request
            case  0:
                Car _car;
                Car _receiverObject;
                // With no intent or no extras the lookup is done on an empty Bundle, which yields
                // null. The result code is still passed on.
                if (data!= null) {
                    Bundle bundle_;
                    bundle_ = data.getExtras();
                    if (bundle_!= null) {
                        _receiverObject = ((Car) bundle_.getSerializable(NO_WTW_SKANPARK_EXTRA_CAR_EXTRA));
                    } else {
                        _receiverObject = ((Car) new Bundle().getSerializable(NO_WTW_SKANPARK_EXTRA_CAR_EXTRA));
                    }
                } else {
                    _receiverObject = ((Car) new Bundle().getSerializable(NO_WTW_SKANPARK_EXTRA_CAR_EXTRA));
                }
                _car = _receiverObject;
                onCarSelectedResult(resultCode, _car);
                break;
            // ticket type selection request
            case  1:
                TicketType _selectedTicketType;
                TicketType _receiverObject_ = null;
                if (data!= null) {
                    Bundle bundle__ = data.getExtras();
                    if (bundle__!= null) {
                        _receiverObject_ = ((TicketType) bundle__.getSerializable(NO_WTW_SKANPARK_EXTRA_SELECTEDTICKETTYPE_EXTRA));
                    } else {
                        _receiverObject_ = ((TicketType) new Bundle().getSerializable(NO_WTW_SKANPARK_EXTRA_SELECTEDTICKETTYPE_EXTRA));
                    }
                } else {
                    _receiverObject_ = ((TicketType) new Bundle().getSerializable(NO_WTW_SKANPARK_EXTRA_SELECTEDTICKETTYPE_EXTRA));
                }
                _selectedTicketType = _receiverObject_;
                // Hands over the ticket type with the result code; onZoneSelected ignores it
                // unless the result is OK.
                onZoneSelected(resultCode, _selectedTicketType);
                break;
            default:
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OrderFragment_.FragmentBuilder_, OrderFragment>
    {


        @Override
        public OrderFragment build() {
            OrderFragment_ fragment_ = new OrderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
