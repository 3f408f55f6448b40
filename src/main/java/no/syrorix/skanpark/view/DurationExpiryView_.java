/*
 * Inflates the duration and expiry layout and assigns the two label and two value text views; it
 * adds no click handling and no init step. The constructors register the instance with a private
 * OnViewChangedNotifier. onFinishInflate() inflates once and fires that notifier, which reaches
 * onViewChanged(). Code that creates the view should use a build() overload, since it calls
 * onFinishInflate() itself.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DurationExpiryView_
        extends DurationExpiryView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice if onFinishInflate() runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DurationExpiryView_(Context context) {
        super(context);
        init_();
    }

    public DurationExpiryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DurationExpiryView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    // Inflates the layout only on the first call
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_duration_time_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static DurationExpiryView build(Context context) {
        DurationExpiryView_ instance = new DurationExpiryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The current notifier is swapped for this view's own around the registration, then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static DurationExpiryView build(Context context, AttributeSet attrs) {
        DurationExpiryView_ instance = new DurationExpiryView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DurationExpiryView build(Context context, AttributeSet attrs, int defStyle) {
        DurationExpiryView_ instance = new DurationExpiryView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The label views are assigned here, though setDurationExpiryText() writes only the two
        // value views.
        expiryLabelTextView = hasViews.internalFindViewById(R.id.tv_expires_text);
        expiryTextView = hasViews.internalFindViewById(R.id.tv_expire_time);
        validityLabelTextView = hasViews.internalFindViewById(R.id.tv_validity_text);
        validityTextView = hasViews.internalFindViewById(R.id.tv_validity_time);
    }

}
