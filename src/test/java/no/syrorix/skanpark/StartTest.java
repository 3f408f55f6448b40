/*
 * Tests startup under Robolectric against the backend stub. SplashScreenActivity_ fills the
 * RootResource held by MyApplication, offers try again or cancel when loading fails, and clears a
 * rejected stored password. The main-screen tests cover tab navigation, notification channels, and
 * reloading stale data, which is triggered by resetting a timestamp in Prefs_.
 */
package no.syrorix.skanpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import no.syrorix.skanpark.activity.SideMenuActivity_;
import no.syrorix.skanpark.activity.SplashScreenActivity_;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.fragment.OrderFragment_;
import no.syrorix.skanpark.fragment.SettingsFragment_;
import no.syrorix.skanpark.model.RootResource;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.stubs.BackendStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, splash and main screen. */
public class StartTest extends AppTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final Prefs_ prefs = new Prefs_(app);

    @Test
    public void splashLoadsPublicAndAccountData() throws Exception {
        registerUser("40000001");
        startMain();
        RootResource root = app.getRoot();
        // The stub serves four ticket types and at least one map feature; for a registered user
        // the account parts are filled too, checked only for non-null because a new user's lists
        // may be empty.
        assertEquals(4, root.getTicketTypes().size());
        assertTrue(root.getGeoJSON().getFeatures().size() > 0);
        assertEquals("40000001", root.getUser().getMobileData().getNumber());
        assertNotNull(root.getCars());
        assertNotNull(root.getCreditCards());
        assertNotNull(root.getTickets());
        assertNotNull(root.getRecursiveSetup());
    }

    @Test
    public void splashOffersTryAgainAndCancelOnNetworkOrServerError() throws Exception {
        // With the stub stopped, the first load fails at the network level and must show a dialog.
        stub.stop();
        ActivityController<SplashScreenActivity_> splash = launch(SplashScreenActivity_.intent(app).get());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back is refused while loading and only shows a toast.
        splash.get().onBackPressed();
        assertEquals(app.getString(R.string.please_wait_while_loading), ShadowToast.getTextOfLatestToast());

        // The stub is restarted on its port before try again, so the retry succeeds and the splash
        // finishes with data loaded.
        stub = BackendStub.start(8089);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> splash.get().isFinishing());
        assertEquals(4, app.getRoot().getTicketTypes().size());

        stub.stop();
        ActivityController<SplashScreenActivity_> again = launch(SplashScreenActivity_.intent(app).get());
        // Waits for a dialog other than the first one, then picks cancel, which must also finish
        // the splash.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> again.get().isFinishing());

        // A server error is offered the same choice.
        HttpServer failing = HttpServer.create(new InetSocketAddress(8089), 0);
        // A plain HttpServer on the stub's port answers every path with 500 and an empty body
        // (length -1), so a server error gets the same dialog as a network error.
        failing.createContext("/", x -> {
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        failing.start();
        // Captured before the launch, so the wait can detect the dialog shown by the third splash.
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<SplashScreenActivity_> third = launch(SplashScreenActivity_.intent(app).get());
        try {
            waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        } finally {
            // Stopped in finally so that the port is freed even if the wait times out, letting the
            // stub bind it again.
            failing.stop(0);
        }
        stub = BackendStub.start(8089);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> third.get().isFinishing());
    }

    /**
     * The expected exception comes from the final app.getRoot() call, because the refused load
     * left nothing loaded.
     */
    @Test(expected = RootNotLoadedException.class)
    public void unauthorizedClearsStoredPassword() throws Exception {
        // The username is country code, underscore and number; the wrong password makes the server
        // answer unauthorized.
        prefs.edit().username().put("47_40000002").password().put("wrong").apply();
        ActivityController<SplashScreenActivity_> splash = launch(SplashScreenActivity_.intent(app).get());
        waitUntil(() -> splash.get().isFinishing());
        // An unauthorized answer resets the stored password to empty and shows no error dialog,
        // unlike network or server failures.
        assertEquals("", prefs.password().get());
        assertNull(ShadowDialog.getLatestDialog());
        app.getRoot();
    }

    @Test
    public void mainScreenNavigatesBetweenPages() throws Exception {
        ActivityController<SideMenuActivity_> main = startMain();
        SideMenuActivity_ activity = main.get();
        assertEquals(app.getString(R.string.lbl_park), activity.getSupportActionBar().getTitle());
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);

        nav.findViewById(R.id.side_menu_settings).performClick();
        waitUntil(() -> page(activity) instanceof SettingsFragment_);
        assertEquals(app.getString(R.string.lbl_settings), activity.getSupportActionBar().getTitle());

        // Back from settings returns to the order page and selects its bottom-navigation item.
        activity.onBackPressed();
        waitUntil(() -> page(activity) instanceof OrderFragment_);
        assertEquals(R.id.side_menu_automat, nav.getSelectedItemId());

        // A successful payment result followed by a resume switches the page, shown by the
        // active-parkings title.
        activity.onActivityResult(SideMenuActivity_.REQUEST_PAYMENT_ACTIVITY, Activity.RESULT_OK, null);
        main.pause().resume();
        assertEquals(app.getString(R.string.active_parkings), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void startMakesChannelsAndShowsPlayServicesDialog() throws Exception {
        startMain();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notification channels exist after start, and the dialog shown leaves the push token
        // in prefs empty.
        assertEquals(2, notifications.getNotificationChannels().size());
        assertTrue(ShadowDialog.getShownDialogs().size() > 0);
        assertEquals("", prefs.gcmRegistrationId().get());
    }

    @Test
    public void staleDataIsLoadedAgain() throws Exception {
        ActivityController<SideMenuActivity_> main = startMain();
        // Cleared so the only next started activity is the one that the resume launches.
        shadowOf(app).clearNextStartedActivities();
        // A removal timestamp of 0 marks the loaded data as stale, so the resume must start
        // SplashScreenActivity_ again.
        prefs.edit().removalTimestamp().put(0L).apply();
        main.pause().resume();
        assertEquals(SplashScreenActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment page(SideMenuActivity_ activity) {
        // The page is whichever fragment currently sits in the content container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
