/*
 * Common base for the app's screens, sharing injected preferences, the API bean and the
 * application object. On each resume it first discards cached data older than the configured
 * validity period, then checks that the data root is loaded, and opens the splash screen if it is
 * not. It also offers a credential check and handles the toolbar Up button.
 */
package no.syrorix.skanpark.activity;

import static no.syrorix.skanpark.util.Time.MILLISECONDS_IN_A_SECOND;
import static no.syrorix.skanpark.util.Time.SECONDS_IN_AN_HOUR;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.network.API;
import no.syrorix.skanpark.prefs.Prefs_;

/**
 * Base class for activities in this app. Perform all common tasks here, e.g. make sure
 * that required data has been loaded.
 */
public abstract class AppActivity extends AppCompatActivity {
    @Pref
    protected Prefs_ prefs;
    @Bean
    protected API api;

    /**
     * Set in onCreate, so it is null before that runs.
     */
    public MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs before getRoot so that data discarded here is already gone when the root is
            // checked in the same resume.
            checkDataTimestamp();
            app.getRoot();
        } catch (RootNotLoadedException e) {
            // Reached when getRoot throws RootNotLoadedException; subclasses catch the same
            // exception in their own onResume and leave it to this redirect.
            SplashScreenActivity_.intent(this).start();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void checkDataTimestamp() {
        // The hours resource is turned into seconds here and into milliseconds in the comparison
        // below, e.g. 24 hours gives 86400 seconds and 86400000 milliseconds.
        int dataValidityTimeInSeconds = getResources()
                .getInteger(R.integer.data_validity_time_in_hours) * SECONDS_IN_AN_HOUR;
        // Stored data counts as expired once more time than that has passed since the saved
        // timestamp.
        if (prefs != null && (System.currentTimeMillis() - prefs.removalTimestamp().get()) > (dataValidityTimeInSeconds * MILLISECONDS_IN_A_SECOND)) {
            // The timestamp is reset to now before the root is cleared, so the next expiry is
            // counted from this removal.
            prefs.edit().removalTimestamp().put(System.currentTimeMillis()).apply();
            app.setRoot(null);
        }
    }

    public boolean hasCredentials() {
        Prefs_ pref = new Prefs_(this);
        // Both values must be present; TextUtils.isEmpty treats null and "" alike as missing.
        return !TextUtils.isEmpty(pref.username().get()) && !TextUtils.isEmpty(pref.password().get());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // If the parent activity is not in the current task, a new back stack is built so
                // that Up still leads to it.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder
                            .create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
