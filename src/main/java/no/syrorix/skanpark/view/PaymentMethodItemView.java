/*
 * Row that shows a payment method's name and type and, for credit-card methods, an expiry warning.
 * bind looks up the card by id through getCreditCards and shows the warning only when the card is
 * expired or expires next month. The TextView fields must be assigned before bind runs; the
 * subclass does this after inflation.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.CreditCard;
import no.syrorix.skanpark.model.PaymentMethod;

public class PaymentMethodItemView extends RelativeLayout implements ViewWrapper.Binder<PaymentMethod> {

    protected TextView paymentName;
    protected TextView paymentType;
    protected TextView warning;

    public PaymentMethodItemView(Context context) {
        super(context);
    }

    public PaymentMethodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(PaymentMethod paymentMethod) {
        paymentName.setText(paymentMethod.getName());
        paymentType.setText(paymentMethod.getMethod());

        // Reset first so a row bound again does not keep an earlier warning when the method is not
        // a card or no card matches.
        warning.setVisibility(GONE);
        if (paymentMethod.getMethod().equals(PaymentMethod.METHOD_CREDITCARD)) {
            CreditCard creditCard = getCreditCards(paymentMethod.getMethodId());
            if (creditCard != null) {
                warning.setText(creditCard.getExpiryWarning(getContext()));
                warning.setVisibility(creditCard.isExpired() || creditCard.isWillExpireNextMonth() ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Linear search of the application's credit cards by id. Returns null when none matches or
     * when the root data is not loaded, after printing the exception's stack trace.
     */
    public CreditCard getCreditCards(final int cardId) {
        try {
            for (CreditCard card : ((MyApplication) getContext().getApplicationContext()).getRoot().getCreditCards()) {
                if (card.getCardId() == cardId) {
                    return card;
                }
            }
        } catch (RootNotLoadedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
