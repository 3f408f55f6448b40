/*
 * A generic RecyclerView adapter in which items alone supplies positions, the count and the data
 * to bind. Each change method edits items and then calls notifyDataSetChanged, so every row is
 * redrawn. onCreateViewHolder wraps the subclass's view in a ViewWrapper and gives each holder one
 * click listener. onBindViewHolder passes the item at the position to the wrapper.
 */
package no.syrorix.android.architectureutils.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of items, each shown by a view from onCreateItemView. A view that is a
 * ViewWrapper.Binder gets its item on every bind.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<T, V>> {

    /**
     * Subclasses may swap this reference, as ListItemAdapter does on each refresh. getItemCount,
     * binding and clicks always read the current list.
     */
    protected List<T> items = new ArrayList<>();

    private OnItemClickListener<T, V> onItemClickListener;

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    @Override
    public ViewWrapper<T, V> onCreateViewHolder(ViewGroup parent, int viewType) {
        V view = onCreateItemView(parent, viewType);
        // The default fills the parent's width and wraps the height; a view that already has its
        // own params keeps them.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ViewWrapper<T, V> holder = new ViewWrapper<>(view);
        view.setOnClickListener(v -> {
            // Read at click time because the holder is reused for other positions. NO_POSITION
            // occurs while the holder is being removed, and such clicks are ignored.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(position, holder.getView(), items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewWrapper<T, V> holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy. Edits made through it are not announced to the
     * RecyclerView.
     */
    public List<T> getItems() {
        return items;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T, V> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T, V> {
        void onItemClick(int position, V view, T item);
    }
}
