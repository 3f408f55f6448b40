/*
 * Extends SettingsFragment with the AndroidAnnotations wiring. onCreate sets up preferences and
 * the API, turns on the options menu and registers for view-change callbacks. After the view is
 * created, onViewChanged finds the wrapper and progress views, attaches click listeners for the
 * four settings buttons and then calls init(). The root view is kept for id lookups and is
 * cleared, along with the view fields, in onDestroyView. The options menu is inflated from
 * settings_menu, and a nested builder creates instances with arguments.
 */
package no.syrorix.skanpark.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public final class SettingsFragment_
    extends SettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier while init_ runs, so its listener registration is tied
        // to this fragment, then puts back the previous notifier.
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
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_settings_layout only when the superclass returned no view; the
            // container attaches it later, hence attachToRoot false.
            contentView_ = inflater.inflate(R.layout.fragment_settings_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        visibilityWrapper = null;
        // Clearing these means onResume and the delete flow must not run between view destruction
        // and recreation, or they would meet null fields.
        progressView = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(getActivity(), this);
        // Without this call the fragment gets no onCreateOptionsMenu or onPrepareOptionsMenu
        // callbacks, so the logout and delete items would never appear.
        setHasOptionsMenu(true);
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
        // This runs from onViewCreated, which comes before onResume, so visibilityWrapper is
        // already set when onResume reads it.
        visibilityWrapper = hasViews.internalFindViewById(R.id.visibility_wrapper);
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        View view_add_creditcard = hasViews.internalFindViewById(R.id.add_creditcard);
        View view_add_car = hasViews.internalFindViewById(R.id.add_car);
        View view_tv_terms_general = hasViews.internalFindViewById(R.id.tv_terms_general);
        View view_privacy_policy = hasViews.internalFindViewById(R.id.privacy_policy);
        // A view missing from the layout is skipped rather than causing a failure; that button
        // then simply has no action.
        if (view_add_creditcard!= null) {
            view_add_creditcard.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddCreditCardButtonClick();
                }

            });
        }
        if (view_add_car!= null) {
            view_add_car.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddCarButtonClick();
                }

            });
        }
        if (view_tv_terms_general!= null) {
            view_tv_terms_general.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTermsOfServiceClick();
                }

            });
        }
        if (view_privacy_policy!= null) {
            view_privacy_policy.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPrivacyPolicyClick();
                }

            });
        }
        // Called last so init sees every field and listener in place.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates before calling super so the superclass already sees the menu items.
        menuInflater.inflate(R.menu.settings_menu, menu);
        super.onCreateOptionsMenu(menu,menuInflater);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment>
    {


        @Override
        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            // args is the bundle collected by FragmentBuilder and becomes the fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
