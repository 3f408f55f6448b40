/*
 * Inflates the flip layout, assigns the panel and text view fields, and hooks the click wrapper to
 * onViewClick(). It then calls init() to apply the starting flip state. The constructors register
 * the instance with a private OnViewChangedNotifier, and onFinishInflate() inflates once and fires
 * it to reach onViewChanged(). The build() overloads pair with the constructors and call
 * onFinishInflate() themselves for views created in code.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DurationExpiryFlipView_
        extends DurationExpiryFlipView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on first inflation so later onFinishInflate() calls only reach super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DurationExpiryFlipView_(Context context) {
        super(context);
        init_();
    }

    public DurationExpiryFlipView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DurationExpiryFlipView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    // Inflates the layout only on the first call
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.duration_expiry_flip_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static DurationExpiryFlipView build(Context context) {
        DurationExpiryFlipView_ instance = new DurationExpiryFlipView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swapping the current notifier in and back out confines the registration to this view's
        // own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static DurationExpiryFlipView build(Context context, AttributeSet attrs) {
        DurationExpiryFlipView_ instance = new DurationExpiryFlipView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DurationExpiryFlipView build(Context context, AttributeSet attrs, int defStyle) {
        DurationExpiryFlipView_ instance = new DurationExpiryFlipView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        expiryView = hasViews.internalFindViewById(R.id.expiry_view);
        durationView = hasViews.internalFindViewById(R.id.duration_view);
        expiryTextView = hasViews.internalFindViewById(R.id.tv_expire_time);
        validityTextView = hasViews.internalFindViewById(R.id.tv_validity_time);
        // Taps anywhere on this wrapper flip the panels; if the layout lacks it, the view never
        // flips.
        View view_clickWrapper = hasViews.internalFindViewById(R.id.click_wrapper);
        if (view_clickWrapper != null) {
            view_clickWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClick();
                }
            });
        }
        // Must follow the lookups, because updateFlipState() sets visibility on expiryView and
        // durationView.
        init();
    }

}
