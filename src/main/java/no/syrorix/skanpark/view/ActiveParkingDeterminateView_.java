/*
 * Inflates the determinate parking layout into the view, looks up its child views and wires their
 * clicks to the parent's handlers. Construction registers the instance with a private
 * OnViewChangedNotifier. onFinishInflate() inflates once and fires that notifier, which calls
 * onViewChanged() to assign the fields, attach click listeners and finally call init(). build() is
 * the way to create it from code, because it calls onFinishInflate() itself.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.view.View;

import no.syrorix.skanpark.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActiveParkingDeterminateView_
        extends ActiveParkingDeterminateView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate() so a repeat call does not inflate the layout a second
     * time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ActiveParkingDeterminateView_(Context context) {
        super(context);
        init_();
    }

    // Inflates the layout only on the first call
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.active_parking_determinate_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * A view made with new gets no onFinishInflate() from the framework, so build() calls it to
     * inflate and assign the fields before returning.
     */
    public static ActiveParkingDeterminateView build(Context context) {
        ActiveParkingDeterminateView_ instance = new ActiveParkingDeterminateView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current. The view's own
        // notifier is therefore swapped in for the call and the previous one put back, keeping
        // this listener off any other notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = hasViews.internalFindViewById(R.id.progressbar);
        zoneNameView = hasViews.internalFindViewById(R.id.zone_name);
        issuerNameView = hasViews.internalFindViewById(R.id.issuer_name);
        cityView = hasViews.internalFindViewById(R.id.city);
        licencePlateView = hasViews.internalFindViewById(R.id.licence_plate);
        timeLabelView = hasViews.internalFindViewById(R.id.time_label);
        timeView = hasViews.internalFindViewById(R.id.time);
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        stopButton = hasViews.internalFindViewById(R.id.stop_button);
        extendButton = hasViews.internalFindViewById(R.id.extend_button);
        showMyParkingPositionButton = hasViews.internalFindViewById(R.id.show_my_parking_position_button);
        // The wrapper is not kept as a field; it only carries the mode-cycling click.
        View view_progressWrapper = hasViews.internalFindViewById(R.id.progress_wrapper);
        // Each listener is attached only if the layout contains that id, because findViewById
        // returns null otherwise.
        if (view_progressWrapper != null) {
            view_progressWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onProgressWrapperClick();
                }
            });
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStopTicketClick();
                }
            });
        }
        if (extendButton != null) {
            extendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onExtendTicketClick();
                }
            });
        }
        if (showMyParkingPositionButton != null) {
            showMyParkingPositionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShowMyParkingPositionButtonClick();
                }
            });
        }
        // Called last because init() uses progressBar and progressView, which are assigned just
        // above.
        init();
    }

}
