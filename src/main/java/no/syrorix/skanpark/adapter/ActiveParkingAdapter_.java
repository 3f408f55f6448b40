/*
 * A final subclass that creates the adapter through the static getInstance_ factories and fills
 * the inherited context field. Each constructor stores the given Context in context_ and calls
 * init_, which copies it into context. rebind repeats both steps, so rows that onCreateItemView
 * builds afterwards use the new Context.
 */
package no.syrorix.skanpark.adapter;

import android.content.Context;

public final class ActiveParkingAdapter_
    extends ActiveParkingAdapter
{

    private Context context_;
    private Object rootFragment_;

    private ActiveParkingAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    private ActiveParkingAdapter_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ActiveParkingAdapter_ getInstance_(Context context) {
        return new ActiveParkingAdapter_(context);
    }

    public static ActiveParkingAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ActiveParkingAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
