/*
 * Keeps two lists: an unfiltered master list, and the base class's shown list, which it rebuilds
 * after every change. add, addAll, clear and filter first change originalItems or the query. Each
 * then calls refresh, which replaces items with getFilteredItems(query) and redraws every row.
 * When an extra listener is set, every bound row gets an end button that reports the row's current
 * position and item.
 */
package no.syrorix.android.architectureutils.adapter;

import android.content.Context;
import android.view.ViewGroup;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.architectureutils.view.ListItemView;

/**
 * Shows Listables as ListItemViews. originalItems holds every item; items holds those that pass
 * the current filter (see getFilteredItems).
 */
@EBean
public class ListItemAdapter extends RecyclerViewAdapterBase<Listable, ListItemView> {

    /**
     * ListItemAdapter_ fills this through init_ before any row can be created, and
     * onCreateItemView builds every row with it.
     */
    @RootContext
    protected Context context;

    protected List<Listable> originalItems = new ArrayList<>();

    private String query;
    private OnItemClickListener<Listable, ListItemView> onItemExtraClickListener;
    private int extraIconResId;

    @Override
    protected ListItemView onCreateItemView(ViewGroup parent, int viewType) {
        return new ListItemView(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<Listable, ListItemView> holder, int position) {
        super.onBindViewHolder(holder, position);
        if (onItemExtraClickListener != null) {
            holder.getView().setExtra(extraIconResId, v -> {
                // The position is read when the click happens, so a row that has moved since
                // binding still maps to the right item. A negative value means the holder has left
                // the adapter, and the click is dropped.
                int p = holder.getAdapterPosition();
                if (p >= 0) {
                    onItemExtraClickListener.onItemClick(p, holder.getView(), items.get(p));
                }
            });
        }
    }

    public void setonItemExtraClickListener(OnItemClickListener<Listable, ListItemView> listener, int iconResId) {
        onItemExtraClickListener = listener;
        extraIconResId = iconResId;
        // Redraws all rows so that rows already bound pick up the new icon and listener.
        notifyDataSetChanged();
    }

    public void filter(String q) {
        query = q;
        refresh();
    }

    /**
     * Items shown for query q; all of them unless overridden.
     */
    protected List<Listable> getFilteredItems(String q) {
        // With this default, refresh makes items the very same list object as originalItems, so
        // the query has no effect. An override must return a list built from q.
        return originalItems;
    }

    @Override
    public void add(Listable item) {
        originalItems.add(item);
        refresh();
    }

    @Override
    public void addAll(Collection<? extends Listable> newItems) {
        originalItems.addAll(newItems);
        refresh();
    }

    @Override
    public void clear() {
        originalItems.clear();
        refresh();
    }

    private void refresh() {
        // query is still null until filter is first called, and getFilteredItems receives it as it
        // is.
        items = getFilteredItems(query);
        notifyDataSetChanged();
    }
}
