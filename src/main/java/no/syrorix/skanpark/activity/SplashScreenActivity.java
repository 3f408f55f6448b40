/*
 * Splash screen that reloads the application's shared root resource each time it resumes and
 * closes once the load succeeds. doSetupCall runs the network calls on a BackgroundLoader: it
 * installs an empty RootResource and fills in ticket types and GeoJSON. When a username and
 * password are both stored it also fills tickets, recurring setup, user, cars and credit cards. On
 * success the activity finishes with a fade; on error it clears the root and then either blanks
 * the stored password on HTTP 401 or shows a retry dialog. api and prefs are not assigned here and
 * must be set before onResume.
 */
package no.syrorix.skanpark.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cocoahero.android.geojson.FeatureCollection;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.model.RootResource;
import no.syrorix.skanpark.network.API;
import no.syrorix.skanpark.network.GeoJSONTypeAdapter;
import no.syrorix.skanpark.network.ServerPathUtility;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.prefs.Prefs_;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.springframework.http.HttpStatus;

public class SplashScreenActivity extends AppCompatActivity {

    protected API api;
    private MyApplication app;
    protected Prefs_ prefs;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the loader callbacks can reach the root held by the application object.
        app = (MyApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading starts on every resume, not only on create, so coming back to this screen runs
        // the whole load again.
        doSetupCall();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed with a toast, so the back key cannot leave the screen while loading.
        Toast.makeText(app, R.string.please_wait_while_loading, Toast.LENGTH_SHORT).show();
    }

    private void doSetupCall() {

        new BackgroundLoader<Void>(this, new SimpleBackgroundTask<Void>() {
            @Override
            public Void onLoadExecute() throws Exception {
                // A fresh root is installed first so every load starts empty. An exception from
                // any later call skips the remaining setters and goes to onLoadError, which drops
                // the partly filled root.
                app.setRoot(new RootResource());
                app.getRoot().setTicketTypes(api.call(Service::getAllTicketTypes));
                app.getRoot().setGeoJSON(downloadGeoJSON());

                // User-specific data is fetched only when both stored credentials are non-empty;
                // otherwise the root holds just ticket types and GeoJSON.
                if (!TextUtils.isEmpty(prefs.username().get()) && !TextUtils.isEmpty(prefs.password().get())) {
                    app.getRoot().setTickets(api.call(service -> service.getAllTickets(false, false)));
                    app.getRoot().setRecursiveSetup(api.call(Service::getRecurseSetup));
                    app.getRoot().setUser(api.call(Service::getUser));
                    app.getRoot().setCars(api.call(Service::getCars));
                    app.getRoot().setCreditCards(api.call(Service::getCreditCards));
                }

                return null;
            }

            @Override
            public void onLoadSuccess(Void aVoid) {
                super.onLoadSuccess(aVoid);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onLoadError( Context context,  Exception e) {
                super.onLoadError(context, e);

                // The root is cleared on every error, so no half-loaded data stays on the
                // application.
                app.setRoot(null);

                // On a 401 only the saved password is blanked, leaving the username, and the
                // screen finishes. A later load then fails the credential check and skips the
                // user-specific calls.
                if (e instanceof RestServiceException && ((RestServiceException)e).getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                    prefs.edit().password().put("").apply();
                    finish();
                } else {
                    try {
                        // The dialog is skipped if the activity is already finishing, and a
                        // BadTokenException from a window that is gone is ignored. The message is
                        // the network-disabled text when api reports offline and the exception
                        // message otherwise. Try again reruns the whole load; cancel finishes this
                        // activity and the ones below it in its task.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.error)
                                    .setMessage(!api.isOnline() ? getString(R.string.network_disabled_message) : e.getMessage())
                                    .setPositiveButton(R.string.try_again, (dialog, which) -> doSetupCall())
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> ActivityCompat.finishAffinity(SplashScreenActivity.this))
                                    .setCancelable(false)
                                    .show();
                        }
                    } catch (WindowManager.BadTokenException bte) {
                        // do nothing
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches the API base URL with "geojson" appended, using a new OkHttpClient on each call, and
     * parses the body with GeoJSONTypeAdapter. try-with-resources closes the response, and
     * IOExceptions propagate to the loader's error path.
     */
    protected FeatureCollection downloadGeoJSON() throws IOException {
        try (Response response = new OkHttpClient.Builder()
                .build().newCall(new Request.Builder()
                        .url(ServerPathUtility.getAPIURL(this) + "geojson")
                        .get()
                        .build())
                .execute()) {

            JsonReader jsonReader = new JsonReader(response.body().charStream());

            GeoJSONTypeAdapter adapter = new GeoJSONTypeAdapter();
            FeatureCollection featureCollection = adapter.read(jsonReader);
            jsonReader.close();
            return featureCollection;
        }
    }
}
