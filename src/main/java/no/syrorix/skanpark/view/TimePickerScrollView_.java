/*
 * Subclass of TimePickerScrollView that joins the AndroidAnnotations HasViews flow but inflates no
 * layout and binds no fields; its children come only from setFeatureItems. The build methods
 * create an instance in code and call onFinishInflate by hand, which the framework otherwise calls
 * after XML inflation.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimePickerScrollView_ extends TimePickerScrollView
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Nothing is registered between making this view's notifier current and restoring the previous
     * one, so notifyViewChanged here reaches no listener of this view.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public TimePickerScrollView_(Context context) {
        super(context);
        init_();
    }

    @SuppressWarnings("unused")
    public TimePickerScrollView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @SuppressWarnings("unused")
    public TimePickerScrollView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static TimePickerScrollView build(Context context, AttributeSet attrs, int defStyle) {
        TimePickerScrollView_ instance = new TimePickerScrollView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static TimePickerScrollView build(Context context, AttributeSet attrs) {
        TimePickerScrollView_ instance = new TimePickerScrollView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TimePickerScrollView build(Context context) {
        TimePickerScrollView_ instance = new TimePickerScrollView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the notification to a single run even if both build and the framework
        // call onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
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

}
