/*
 * A list adapter for TicketType entries. It tints each row's icon with the colour of that entry's
 * tariff group. It filters rows by a case-insensitive substring match on each item's toString.
 * ListItemAdapter handles storage, row creation and the base binding.
 */
package no.syrorix.skanpark.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.architectureutils.adapter.ListItemAdapter;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.architectureutils.view.ListItemView;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.TicketType;

@EBean
public class TicketTypeAdapter extends ListItemAdapter {

    @Override
    public void onBindViewHolder(ViewWrapper<Listable, ListItemView> holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView icon = holder.getView().findViewById(R.id.icon);
        Drawable drawable = DrawableCompat.wrap(icon.getDrawable());
        // mutate gives this icon its own drawable state, so tinting it does not recolour other
        // icons that share the same drawable.
        drawable = drawable.mutate();
        // Every item must be a TicketType with a tariff group whose colour string Color.parseColor
        // accepts, such as "#RRGGBB"; otherwise this line throws.
        DrawableCompat.setTint(drawable, Color.parseColor(((TicketType) getItems().get(position)).getTariffGroup().getColor()));
        icon.setImageDrawable(drawable);
    }

    @Override
    protected List<Listable> getFilteredItems(String q) {
        if (q == null) {
            // A null query returns the stored list object itself, which may be null, rather than a
            // new list.
            return originalItems;
        }

        List<Listable> list = new ArrayList<>();
        List<Listable> items = originalItems == null ? new ArrayList<>() : originalItems;

        for (Listable item : items) {
            // The query is trimmed and both sides are lower-cased, so the query " Park " becomes
            // "park" and matches an item whose text is "Short parking".
            if (item.toString().toLowerCase().contains(q.trim().toLowerCase())) {
                list.add(item);
            }
        }

        return list;
    }
}
