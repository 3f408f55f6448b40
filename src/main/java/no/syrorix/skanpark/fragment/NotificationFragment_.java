/*
 * Wires NotificationFragment into the fragment lifecycle. onCreate injects prefs and api and
 * registers the fragment for view-changed events on its own notifier. onCreateView inflates the
 * toggle layout unless the parent class supplies a view. onViewCreated fires the notifier, which
 * finds both toggle views, so they are set before onResume binds them. onDestroyView clears those
 * references, and a builder creates instances carrying fragment arguments.
 */
package no.syrorix.skanpark.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationFragment_ extends NotificationFragment
        implements BeanHolder, HasViews,
        OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Per-instance bean registry, keyed by class, backing getBean and putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return (T) (this.contentView_ == null ? null : this.contentView_.findViewById(id));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The notifier swap scopes the listener registration in init_ to this fragment, and the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            // Inflated only when the parent class returned no view.
            this.contentView_ = inflater.inflate(R.layout.fragment_toggle_switch_layout, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        this.ticketExpirationView = null;
        // After this, a background task that ends late still calls bind(), whose
        // NullPointerException catch keeps the null views from crashing it.
        this.autoReceiptView = null;
    }

    private void init_(final Bundle savedInstanceState) {
        this.prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only prefs and api are injected here, as this fragment has no list adapter.
        this.api = API_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onResume, so the toggle views are assigned by the time bind() and
        // setToggleListener use them.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        this.ticketExpirationView = hasViews.internalFindViewById(R.id.nv_ticket_expiration);
        // Only looks the views up; the data binding happens later, in onResume.
        this.autoReceiptView = hasViews.internalFindViewById(R.id.nv_auto_receipt);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_,
            NotificationFragment> {
        @Override
        public NotificationFragment build() {
            NotificationFragment_ fragment_ = new NotificationFragment_();
            // Carries over whatever arguments were collected on the builder.
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
