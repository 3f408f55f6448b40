/*
 * Creates ListItemAdapter instances for a context and copies that context into the inherited
 * context field, which onCreateItemView reads. Both factory methods store the context and then run
 * init_. rebind repeats the copy, so rows created later use the new context.
 */
package no.syrorix.android.architectureutils.adapter;

import android.content.Context;

public final class ListItemAdapter_
    extends ListItemAdapter
{

    private Context context_;
    private Object rootFragment_;

    private ListItemAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    private ListItemAdapter_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ListItemAdapter_ getInstance_(Context context) {
        return new ListItemAdapter_(context);
    }

    public static ListItemAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ListItemAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
