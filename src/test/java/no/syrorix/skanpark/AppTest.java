package no.syrorix.skanpark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import no.syrorix.skanpark.activity.SideMenuActivity_;
import no.syrorix.skanpark.model.MobileData;
import no.syrorix.skanpark.model.PinChallenge;
import no.syrorix.skanpark.model.PinVerification;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against the backend stand-in, doing the host's part: Firebase's
 * init provider at process start, and starting the activities that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStub stub;

    @Before
    public void startHost() throws Exception {
        stub = BackendStub.start(8089);
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "no.syrorix.skanpark.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        stub.stop();
    }

    /**
     * Registers the number on the stand-in through the app's API (PIN challenge and verification)
     * and stores its credentials as the PIN verification screen does: the user is logged in.
     */
    public static void registerUser(String number) {
        MobileData mobileData = new MobileData("47", number);
        API_ api = API_.getInstance_(RuntimeEnvironment.getApplication());
        api.call(s -> s.postPinChallenge(new PinChallenge(mobileData)));
        String pin = BackendStub.lastPin("47", number);
        api.call(s -> s.postPinVerification(new PinVerification(mobileData, pin)));
        new Prefs_(RuntimeEnvironment.getApplication()).edit()
                .username().put(mobileData.toUsername()).password().put(pin).apply();
    }

    /** Starts the main screen through the launcher intent and lets the splash load the data. */
    public static ActivityController<SideMenuActivity_> startMain() throws ClassNotFoundException {
        ActivityController<SideMenuActivity_> main = launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("no.syrorix.skanpark"));
        ActivityController<Activity> splash = launchNext();
        waitUntil(() -> splash.get().isFinishing());
        main.pause().resume();
        return main;
    }

    /** The user's browser on a stand-in page: returns where the page leads. */
    public static String browse(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes());
        }
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** Runs the main looper until the condition holds, letting background loads finish. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the running background loads finish and runs what they hand to the main thread. */
    public static void waitForLoads() {
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BackgroundLoader")));
    }

    /** Keeps the stand-in busy with a request whose body has not come yet: the app's calls wait until release. */
    public static Socket holdServer() throws Exception {
        Socket hold = new Socket("localhost", 8089);
        hold.getOutputStream().write("POST /api/hold HTTP/1.1\r\nHost: localhost\r\nContent-Length: 2\r\n\r\n".getBytes());
        Thread.sleep(200);
        return hold;
    }

    public static void release(Socket hold) throws Exception {
        hold.getOutputStream().write("{}".getBytes());
        hold.getInputStream().read();
        hold.close();
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> ActivityController<A> launch(Intent intent) throws ClassNotFoundException {
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the next activity that the app asked for. */
    public static <A extends Activity> ActivityController<A> launchNext() throws ClassNotFoundException {
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
