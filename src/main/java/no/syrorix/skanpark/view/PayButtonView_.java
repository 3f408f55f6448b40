/*
 * Subclass of PayButtonView that inflates pay_button_view into itself and then fills the
 * priceTextView and labelTextView fields. Each constructor registers this instance as a listener
 * on its own OnViewChangedNotifier. onFinishInflate inflates the layout once and notifies that
 * notifier, which calls back onViewChanged to look the views up. The static build methods
 * construct the view and call onFinishInflate directly, so a view created in code comes back with
 * its fields set. A view inflated from XML gets the same call from the framework.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PayButtonView_
    extends PayButtonView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when build and the framework both call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PayButtonView_(Context context) {
        super(context);
        init_();
    }

    public PayButtonView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PayButtonView build(Context context) {
        PayButtonView_ instance = new PayButtonView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.pay_button_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registration attaches to it, then puts
        // the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static PayButtonView build(Context context, AttributeSet attrs) {
        PayButtonView_ instance = new PayButtonView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        priceTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_price_text));
        labelTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_start_text));
    }

}
