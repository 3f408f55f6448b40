/*
 * Shows PaymentMethod items in a RecyclerView, building one PaymentMethodItemView per row from the
 * injected context; RecyclerViewAdapterBase binds the item data to each row.
 */
package no.syrorix.skanpark.adapter;

import android.content.Context;
import android.view.ViewGroup;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.skanpark.model.PaymentMethod;
import no.syrorix.skanpark.view.PaymentMethodItemView;
import no.syrorix.skanpark.view.PaymentMethodItemView_;

@EBean
public class PaymentMethodAdapter extends RecyclerViewAdapterBase<PaymentMethod, PaymentMethodItemView> {

    @RootContext
    protected Context context;


    @Override
    protected PaymentMethodItemView onCreateItemView(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same view class.
        return PaymentMethodItemView_.build(context);
    }


}
