/*
 * Extends ReceiptsFragment with the AndroidAnnotations wiring. In onCreate it creates the
 * preferences, API and receipt adapter instances and registers for view-change callbacks. Once the
 * view exists, it looks up the list, empty and progress views and calls init(). View lookups go
 * through the stored root view, which onDestroyView clears together with the view fields, and a
 * nested builder creates instances with arguments.
 */
package no.syrorix.skanpark.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.adapter.ReceiptAdapter_;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceiptsFragment_
    extends ReceiptsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one so the registration inside init_
        // lands on it. The previous one is put back afterwards so later registrations elsewhere do
        // not reach this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: a wrong type parameter fails with ClassCastException at the caller, not
        // here.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates receipts_fragment only when the superclass supplies no view; attachToRoot is
        // false because the fragment manager adds the returned view to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.receipts_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root view and view fields so the destroyed view tree is not held; lookups
        // return null until the next onCreateView.
        contentView_ = null;
        listView = null;
        emptyView = null;
        progressView = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(getActivity(), this);
        receiptAdapter = ReceiptAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for any class never stored with putBean.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before init() so init can use them; any id missing from the
        // layout leaves its field null.
        listView = hasViews.internalFindViewById(R.id.receipt_list);
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReceiptsFragment_.FragmentBuilder_, ReceiptsFragment>
    {


        @Override
        public ReceiptsFragment build() {
            ReceiptsFragment_ fragment_ = new ReceiptsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
