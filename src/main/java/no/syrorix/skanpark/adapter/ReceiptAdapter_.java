/*
 * A final subclass that creates ReceiptAdapter instances through the static getInstance_ factories
 * and sets the inherited context field. Each constructor keeps the Context in context_ and calls
 * init_ to copy it into context. rebind does the same, so receipt rows built afterwards use the
 * new Context.
 */
package no.syrorix.skanpark.adapter;

import android.content.Context;

public final class ReceiptAdapter_
    extends ReceiptAdapter
{

    private Context context_;
    private Object rootFragment_;

    private ReceiptAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    private ReceiptAdapter_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ReceiptAdapter_ getInstance_(Context context) {
        return new ReceiptAdapter_(context);
    }

    public static ReceiptAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ReceiptAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
