/*
 * Concrete TimePickerView that inflates view_time_picker_layout into itself and fills emptyView
 * and scrollView through an OnViewChangedNotifier. Construction registers this view as a listener.
 * onFinishInflate inflates once and notifies, which leads to onViewChanged doing the lookups.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimePickerView_ extends TimePickerView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_() {
        // replaceNotifier makes this view's notifier current and returns the previous one. The
        // registration below therefore lands on onViewChangedNotifier_, and the previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public TimePickerView_(Context context) {
        super(context);
        init_();
    }

    @SuppressWarnings("unused")
    public TimePickerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TimePickerView build(Context context, AttributeSet attrs) {
        TimePickerView_ instance = new TimePickerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TimePickerView build(Context context) {
        TimePickerView_ instance = new TimePickerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard stops the layout from being inflated twice when build and the framework both
        // call this method.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_time_picker_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Looks up both children by id; if the hs_picker_inner view is not a TimePickerScrollView, the
     * cast throws.
     */
    public void onViewChanged(HasViews hasViews) {
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.tv_empty_picker_view));
        scrollView = ((TimePickerScrollView) hasViews.internalFindViewById(R.id.hs_picker_inner));
    }

}
