/*
 * A final subclass that builds PaymentMethodAdapter instances through the static getInstance_
 * factories and supplies the inherited context field. Both constructors save the Context in
 * context_ and call init_ to copy it into context before any row is created. rebind follows the
 * same two steps, so views built after it use the new Context.
 */
package no.syrorix.skanpark.adapter;

import android.content.Context;

public final class PaymentMethodAdapter_
    extends PaymentMethodAdapter
{

    private Context context_;
    private Object rootFragment_;

    private PaymentMethodAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    private PaymentMethodAdapter_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static PaymentMethodAdapter_ getInstance_(Context context) {
        return new PaymentMethodAdapter_(context);
    }

    public static PaymentMethodAdapter_ getInstance_(Context context, Object rootFragment) {
        return new PaymentMethodAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
