/*
 * Base for the app's fragments: holds prefs and api for subclasses to fill in, and casts the host
 * activity and application to the app's own types; getApp needs an attached fragment.
 */
package no.syrorix.skanpark.fragment;

import androidx.fragment.app.Fragment;

import no.syrorix.skanpark.activity.AppActivity;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.network.API;
import no.syrorix.skanpark.prefs.Prefs_;

public abstract class AppFragment extends Fragment {

    protected Prefs_ prefs;
    protected API api;

    protected AppActivity getAppActivity() {
        return (AppActivity) getActivity();
    }

    public MyApplication getApp() {
        return (MyApplication) getActivity().getApplication();
    }
}
