/*
 * Concrete subclass that supplies ActiveParkingFragment's dependencies and views through the
 * AndroidAnnotations API. onCreate makes this fragment's notifier current while init_ creates
 * prefs, api and the adapter and registers the fragment as a view listener. onCreateView inflates
 * active_parking_fragment when the parent returns no view. onViewCreated then fires the notifier,
 * whose onViewChanged callback looks up the three views and calls init. onDestroyView clears the
 * view fields, and the parent's UI callbacks guard for that with isAdded.
 */
package no.syrorix.skanpark.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.adapter.ActiveParkingAdapter_;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActiveParkingFragment_ extends ActiveParkingFragment
        implements HasViews, OnViewChangedListener, BeanHolder {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are stored per class, so a second putBean for the same class replaces the first.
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
        // Registration in init_ goes to whichever notifier is current, so swapping in
        // onViewChangedNotifier_ ties this fragment's listener to its own notifier; the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fragment's default onCreateView returns null unless a layout was given to its
        // constructor, so this layout is the usual one; attachToRoot is false because the
        // framework adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.active_parking_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the destroyed view hierarchy be released while the
        // fragment instance itself lives on.
        contentView_ = null;
        listView = null;
        emptyView = null;
        progressView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when there is no content view.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(getActivity(), this);
        // The adapter and api are created with this fragment as their bean holder.
        adapter = ActiveParkingAdapter_.getInstance_(getActivity(), this);
    }

    public static ActiveParkingFragment_.FragmentBuilder_ builder() {
        return new ActiveParkingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = hasViews.internalFindViewById(R.id.active_parking_list);
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        // init uses listView, so it runs only after all three view fields have been looked up.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ActiveParkingFragment_.FragmentBuilder_, ActiveParkingFragment> {

        @Override
        public ActiveParkingFragment build() {
            ActiveParkingFragment_ fragment_ = new ActiveParkingFragment_();
            // The arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
