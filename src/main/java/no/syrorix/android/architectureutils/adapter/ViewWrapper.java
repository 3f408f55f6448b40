/*
 * Holds its view with its exact type V and forwards each bind to that view when it implements
 * Binder. A view that does not implement Binder receives no item.
 */
package no.syrorix.android.architectureutils.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewWrapper<T, V extends View> extends RecyclerView.ViewHolder {

    private final V view;

    public ViewWrapper(V view) {
        super(view);
        this.view = view;
    }

    public V getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public void bind(T item) {
        if (view instanceof Binder) {
            ((Binder<T>) view).bind(item);
        }
    }

    public interface Binder<T> {
        void bind(T item);
    }
}
