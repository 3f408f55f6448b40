/*
 * Wires CreditCardListFragment into the fragment lifecycle. onCreate injects prefs, api and the
 * list adapter, and registers the fragment for view-changed events on its own notifier.
 * onCreateView inflates the list layout unless the parent class supplies a view. onViewCreated
 * then fires the notifier, whose callback looks up the list view and calls init(). Because init()
 * needs an adapter, onCreate must come before the view events. The nested builder creates
 * instances carrying fragment arguments.
 */
package no.syrorix.skanpark.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.adapter.ListItemAdapter_;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreditCardListFragment_
        extends CreditCardListFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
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
        // Returns null before onCreateView or after onDestroyView, because contentView_ is only
        // set in between.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // This fragment's notifier is made current for the duration of init_, so the listener
        // registered there attaches to it. The previous notifier is then put back.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs, api and adapter are already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the parent class returned no view.
            contentView_ = inflater.inflate(R.layout.list_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // listView stays null until the next onViewChanged; after this, init() or adapter wiring
        // would fail until a new view exists.
        listView = null;
    }

    private void init_(final Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.api = API_.getInstance_(getActivity(), this);
        this.adapter = ListItemAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment through the notifier registered in onCreate.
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
        listView = hasViews.internalFindViewById(R.id.list);
        // Safe to call here because adapter was injected in onCreate, which runs before any view
        // exists.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, CreditCardListFragment> {

        @Override
        public CreditCardListFragment build() {
            CreditCardListFragment_ fragment_ = new CreditCardListFragment_();
            // Carries over whatever arguments were collected on the builder.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
