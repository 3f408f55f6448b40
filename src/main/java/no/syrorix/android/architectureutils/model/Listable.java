package no.syrorix.android.architectureutils.model;

import android.content.Context;

/**
 * An item that a ListItemView can show.
 */
public interface Listable {

    String getTitle(Context context);

    String getSubTitle(Context context);

    /**
     * 0 for no icon.
     */
    int getIconResourceId(Context context);
}
