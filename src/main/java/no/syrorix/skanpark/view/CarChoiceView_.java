/*
 * Inflates the car choice layout into the view, assigns the four view fields and routes taps on
 * the click wrapper to onViewClick(). Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate() inflates once and fires that notifier, which leads to
 * onViewChanged(). The three build() overloads match the constructors and call onFinishInflate()
 * themselves, since a view made in code doesn't get that call from the framework.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CarChoiceView_
        extends CarChoiceView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps a second onFinishInflate() from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CarChoiceView_(Context context) {
        super(context);
        init_();
    }

    public CarChoiceView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CarChoiceView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    // Inflates the layout only on the first call
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.car_choice_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static CarChoiceView build(Context context) {
        CarChoiceView_ instance = new CarChoiceView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The view's own notifier is made current just for the registration and the previous one
        // is restored, so the listener lands only on this view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static CarChoiceView build(Context context, AttributeSet attrs) {
        CarChoiceView_ instance = new CarChoiceView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CarChoiceView build(Context context, AttributeSet attrs, int defStyle) {
        CarChoiceView_ instance = new CarChoiceView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * No init step follows the lookups; the fields stay empty until bind() is called.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        details = hasViews.internalFindViewById(R.id.details);
        carClickLabel = hasViews.internalFindViewById(R.id.car_click_label);
        nickNameView = hasViews.internalFindViewById(R.id.nickname);
        registrationNumberView = hasViews.internalFindViewById(R.id.registration_number);
        // Only the click is needed from this wrapper, so it isn't stored; without the id in the
        // layout no listener is attached.
        View view_clickWrapper = hasViews.internalFindViewById(R.id.click_wrapper);
        if (view_clickWrapper != null) {
            view_clickWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClick();
                }
            });
        }
    }

}
