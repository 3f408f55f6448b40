/*
 * Subclass of UserDataListFragment that supplies the base fragment's dependencies and views around
 * its lifecycle callbacks. onCreate creates prefs, api and adapter through init_ and registers
 * this fragment as a view-change listener. onCreateView inflates list_layout unless the base class
 * already returned a view. onViewCreated then fires the notifier, whose onViewChanged looks up the
 * RecyclerView and calls init(). onDestroyView drops the held views, and builder() is the entry
 * point that attaches the argument bundle to a new instance.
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

public final class UserDataListFragment_
    extends UserDataListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current means the registerOnViewChangedListener call in
        // init_ attaches to it. Restoring the previous notifier afterwards leaves other
        // components' registrations on their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so prefs, api and adapter are already set when the
        // base class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups return null;
        // onViewChanged would then store null in listView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false: the container only supplies layout parameters, and the
            // fragment manager adds the returned view itself.
            contentView_ = inflater.inflate(R.layout.list_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both references after the view is destroyed lets the old views be collected;
        // listView is set again by the next onViewChanged.
        contentView_ = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(getActivity(), this);
        adapter = ListItemAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated lets the base class finish first; this is what
        // triggers onViewChanged and therefore init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserDataListFragment_.FragmentBuilder_ builder() {
        return new UserDataListFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // An unchecked cast of whatever putBean stored; a class that was never put returns null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // R.id.list must exist in the inflated layout, and init() only runs after listView has
        // been assigned.
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserDataListFragment_.FragmentBuilder_, UserDataListFragment>
    {


        @Override
        public UserDataListFragment build() {
            // The builder always creates this subclass so that the wiring above applies, then
            // attaches the args bundle collected by FragmentBuilder.
            UserDataListFragment_ fragment_ = new UserDataListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
