/*
 * Subclass of PaymentMethodItemView that inflates payment_method_item_view into itself and assigns
 * paymentName, paymentType and warning, which bind needs. Each constructor registers the instance
 * on its own OnViewChangedNotifier. The first onFinishInflate inflates the layout and notifies
 * that notifier, and onViewChanged then looks the views up by id. The build factories call
 * onFinishInflate themselves, so a view made in code is ready to bind immediately.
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

public final class PaymentMethodItemView_
    extends PaymentMethodItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so repeated calls inflate the layout and look up the views
     * only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PaymentMethodItemView_(Context context) {
        super(context);
        init_();
    }

    public PaymentMethodItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PaymentMethodItemView build(Context context) {
        PaymentMethodItemView_ instance = new PaymentMethodItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.payment_method_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration is static, so the current notifier is swapped for this instance's one
        // around the call and restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static PaymentMethodItemView build(Context context, AttributeSet attrs) {
        PaymentMethodItemView_ instance = new PaymentMethodItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation, so these ids resolve against the content of
        // payment_method_item_view.
        paymentName = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_name));
        paymentType = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_type));
        warning = ((TextView) hasViews.internalFindViewById(R.id.warning));
    }

}
