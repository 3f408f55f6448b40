/*
 * Builds a list row in code as a horizontal LinearLayout. It holds a fixed-size icon, a text
 * column that takes all spare width, and an extra ImageView that stays hidden until setExtra is
 * called. bind fills the icon and texts from a Listable, and hides the subtitle when it is null or
 * empty. All sizes are dp values multiplied by the rounded screen density.
 */
package no.syrorix.android.architectureutils.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.skanpark.R;

/**
 * A list row: icon (id icon), title, subtitle and an optional extra button at the end.
 */
public class ListItemView extends LinearLayout implements ViewWrapper.Binder<Listable> {

    protected ImageView icon;
    protected TextView title;
    protected TextView subtitle;
    protected ImageView extra;

    public ListItemView(Context context) {
        super(context);
        // Density is rounded to a whole factor. At density 1.5, dp is 2, so the 64 dp minimum
        // height becomes 128 px instead of 96.
        int dp = Math.round(getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(64 * dp);
        setPadding(16 * dp, 8 * dp, 16 * dp, 8 * dp);

        icon = new ImageView(context);
        // Gives the icon a resource id so that code can find it through R.id.icon.
        icon.setId(R.id.icon);
        LayoutParams iconParams = new LayoutParams(24 * dp, 24 * dp);
        iconParams.setMarginEnd(32 * dp);
        addView(icon, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextSize(16);
        subtitle = new TextView(context);
        subtitle.setTextSize(14);
        texts.addView(title);
        texts.addView(subtitle);
        // Width 0 with weight 1 lets the text column take whatever space the icon and extra leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        extra = new ImageView(context);
        extra.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        // bind never touches the extra button, so once setExtra has run it stays visible for the
        // life of this view.
        extra.setVisibility(GONE);
        addView(extra, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bind(Listable item) {
        Context context = getContext();
        int iconResId = item.getIconResourceId(context);
        // A resource id of 0 clears the image, and the next step removes the icon from the layout.
        icon.setImageResource(iconResId);
        icon.setVisibility(iconResId == 0 ? GONE : VISIBLE);
        title.setText(item.getTitle(context));
        String sub = item.getSubTitle(context);
        subtitle.setText(sub);
        subtitle.setVisibility(sub == null || sub.isEmpty() ? GONE : VISIBLE);
    }

    public void setExtra(int iconResId, View.OnClickListener listener) {
        extra.setImageResource(iconResId);
        extra.setOnClickListener(listener);
        extra.setVisibility(VISIBLE);
    }
}
