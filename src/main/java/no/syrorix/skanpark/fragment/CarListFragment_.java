/*
 * Concrete subclass that supplies CarListFragment's dependencies and its single list view through
 * the AndroidAnnotations API. onCreate makes this fragment's notifier current while init_ creates
 * prefs, api and a ListItemAdapter. onCreateView falls back to list_layout, and onViewCreated
 * fires the notifier, whose onViewChanged callback binds listView and runs init. FragmentBuilder_
 * creates instances that carry the builder's arguments.
 */
package no.syrorix.skanpark.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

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

public final class CarListFragment_ extends CarListFragment
        implements HasViews, OnViewChangedListener, BeanHolder {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are kept per class; putBean replaces any earlier bean of that class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registration in init_ targets the current notifier, so this fragment's own
        // notifier is made current around setup and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The parent returns no view unless it was given a layout, so list_layout is inflated
            // without attaching it, leaving the container to the framework.
            contentView_ = inflater.inflate(R.layout.list_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // listView is the only view field here, so only it and the content view are cleared.
        listView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no content view, before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(getActivity(), this);
        // The adapter is created with this fragment as its bean holder.
        adapter = ListItemAdapter_.getInstance_(getActivity(), this);
    }

    public static CarListFragment_.FragmentBuilder_ builder() {
        return new CarListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = hasViews.internalFindViewById(R.id.list);
        // init sets up listView and the click listeners, so the view must be found first.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<CarListFragment_.FragmentBuilder_, CarListFragment> {

        @Override
        @SuppressWarnings("deprecation")
        public CarListFragment build() {
            CarListFragment_ fragment_ = new CarListFragment_();
            // The arguments collected by the builder become the new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
