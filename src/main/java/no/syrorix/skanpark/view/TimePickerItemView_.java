/*
 * Subclass of TimePickerItemView that inflates timepicker_item into itself and assigns
 * timeDigitView and timeLabelView, which bind writes to. Each of the three constructors registers
 * the instance on its own OnViewChangedNotifier. The first onFinishInflate inflates the layout and
 * notifies that notifier, which calls onViewChanged to find the views. The three build factories
 * mirror the constructors and call onFinishInflate themselves, so a cell made in code can be bound
 * right away.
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

public final class TimePickerItemView_
    extends TimePickerItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the views looked up only on the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TimePickerItemView_(Context context) {
        super(context);
        init_();
    }

    public TimePickerItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TimePickerItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static TimePickerItemView build(Context context) {
        TimePickerItemView_ instance = new TimePickerItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.timepicker_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration uses the current notifier, so this one is put in place for the
        // call and the previous one restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view at that id, or a
        // ClassCastException follows at the assignment.
        return ((T) findViewById(id));
    }

    public static TimePickerItemView build(Context context, AttributeSet attrs) {
        TimePickerItemView_ instance = new TimePickerItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TimePickerItemView build(Context context, AttributeSet attrs, int defStyle) {
        TimePickerItemView_ instance = new TimePickerItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        timeDigitView = ((TextView) hasViews.internalFindViewById(R.id.tv_picker_time_digit));
        timeLabelView = ((TextView) hasViews.internalFindViewById(R.id.tv_picker_time_label));
    }

}
