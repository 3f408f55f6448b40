/*
 * Concrete ToggleListItemView that inflates toggle_list_item_view into itself, finds the title,
 * subtitle and switch by id, and then calls init to wire the listeners. Each constructor registers
 * this view with its own OnViewChangedNotifier. onFinishInflate is called by the framework after
 * XML inflation or by build for rows made in code; it inflates once and triggers onViewChanged.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToggleListItemView_ extends ToggleListItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_() {
        // replaceNotifier returns the previously current notifier. The registration in between
        // therefore goes to this view's notifier, and the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public ToggleListItemView_(Context context) {
        super(context);
        init_();
    }

    @SuppressWarnings("unused")
    public ToggleListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public ToggleListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ToggleListItemView build(Context context, AttributeSet attrs, int defStyle) {
        ToggleListItemView_ instance = new ToggleListItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static ToggleListItemView build(Context context, AttributeSet attrs) {
        ToggleListItemView_ instance = new ToggleListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ToggleListItemView build(Context context) {
        ToggleListItemView_ instance = new ToggleListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard keeps the layout from being inflated again if onFinishInflate runs a second
        // time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.toggle_list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The cast to the caller's requested type is unchecked, so a wrong type fails where the result
     * is used.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * init has to follow the lookups because it dereferences switchButton; a missing switch id
     * leaves that field null, and init then throws.
     */
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        subTitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        switchButton = ((SwitchCompat) hasViews.internalFindViewById(R.id.switchButton));
        init();
    }

}
