/*
 * Subclass of PrivacyPolicyView that inflates privacy_policy_view into itself, finds the
 * privacy_policy TextView and then runs the parent's init to fill it. Each of the three
 * constructors registers the instance on its own OnViewChangedNotifier. The first onFinishInflate
 * inflates the layout and notifies that notifier, which triggers onViewChanged. The three build
 * factories mirror the constructors and call onFinishInflate themselves, so a view made in code is
 * fully set up on return.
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

public final class PrivacyPolicyView_
    extends PrivacyPolicyView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first inflation so later onFinishInflate calls skip inflating, notifying and
     * calling init again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PrivacyPolicyView_(Context context) {
        super(context);
        init_();
    }

    public PrivacyPolicyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PrivacyPolicyView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static PrivacyPolicyView build(Context context) {
        PrivacyPolicyView_ instance = new PrivacyPolicyView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.privacy_policy_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration targets whichever notifier is current, so this one is swapped in
        // for the call and the previous one restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static PrivacyPolicyView build(Context context, AttributeSet attrs) {
        PrivacyPolicyView_ instance = new PrivacyPolicyView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PrivacyPolicyView build(Context context, AttributeSet attrs, int defStyle) {
        PrivacyPolicyView_ instance = new PrivacyPolicyView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        privacyPolicyView = ((TextView) hasViews.internalFindViewById(R.id.privacy_policy));
        // Called only after the lookup because init writes the formatted text into that TextView.
        init();
    }

}
