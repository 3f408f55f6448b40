/*
 * Concrete ZoneChoiceView that inflates zone_choice_view into itself, binds its four fields by id
 * and routes taps on the click wrapper to onViewClick. Construction registers this view with its
 * own OnViewChangedNotifier. onFinishInflate inflates once and notifies, which calls
 * onViewChanged.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZoneChoiceView_ extends ZoneChoiceView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_() {
        // replaceNotifier returns the previous notifier, so the registration lands on this view's
        // notifier before the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public ZoneChoiceView_(Context context) {
        super(context);
        init_();
    }

    @SuppressWarnings("unused")
    public ZoneChoiceView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ZoneChoiceView build(Context context, AttributeSet attrs) {
        ZoneChoiceView_ instance = new ZoneChoiceView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ZoneChoiceView build(Context context) {
        ZoneChoiceView_ instance = new ZoneChoiceView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard stops a second inflation when both build and the framework call
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.zone_choice_view, this);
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

    public void onViewChanged(HasViews hasViews) {
        zoneDetails = ((ViewGroup) hasViews.internalFindViewById(R.id.zone_details));
        zoneClickLabel = ((View) hasViews.internalFindViewById(R.id.zone_click_label));
        zoneName = ((TextView) hasViews.internalFindViewById(R.id.zone_name));
        zoneDescription = ((TextView) hasViews.internalFindViewById(R.id.zone_description));
        // The click listener is attached only if zone_choice_click_wrapper exists, so a layout
        // without it never reaches onViewClick.
        View viewById = hasViews.internalFindViewById(R.id.zone_choice_click_wrapper);
        if (viewById!= null) {
            viewById.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    onViewClick();
                }

            }
            );
        }
    }

}
