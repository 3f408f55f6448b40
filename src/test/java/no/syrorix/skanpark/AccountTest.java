/*
 * Robolectric tests that drive the account screens from the main activity by tapping tabs, dialog
 * buttons and form fields. next follows each activity the app asks to start, and deliver carries
 * results back by hand, because Robolectric does not return them on its own. Checks read the
 * stored prefs, toasts, dialogs, activity results and the server's copy of the user through API_.
 * After each action the helpers call waitUntil, some with an always-true condition, before the
 * test checks any state.
 */
package no.syrorix.skanpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import no.syrorix.skanpark.activity.LoginActivity_;
import no.syrorix.skanpark.activity.RegistrationActivity_;
import no.syrorix.skanpark.activity.SideMenuActivity_;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.fragment.OrderFragment_;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.stubs.BackendStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account: register, PIN, password, log in and out, delete; country code picker; login dialog. */
public class AccountTest extends AppTest {

    /**
     * The application Robolectric created. Prefs and the root user are read from it.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored preferences the app writes, so tests can check and reset login state
     * directly.
     */
    private final Prefs_ prefs = new Prefs_(app);

    @Test
    public void registerFromLoginDialog() throws Exception {
        ActivityController<SideMenuActivity_> main = startMain();
        // Nobody is logged in, so the settings tab opens the login dialog, whose negative button
        // leads to registration.
        tab(main.get(), R.id.side_menu_settings);
        Activity reg = dialogButton(DialogInterface.BUTTON_NEGATIVE).get();
        // Registration starts with calling code +47, which reappears as the 47 prefix of the
        // stored username.
        assertEquals("+47", text(reg, R.id.tv_country_code_text_view));
        assertEquals("http://localhost:8089/terms", link(reg, R.id.tv_terms));
        assertEquals("http://localhost:8089/privacy", link(reg, R.id.privacy_policy));
        type(reg, R.id.mobile_number, "40000010");
        verifyAndSetPassword(reg, "40000010", "secret1");
        // The username joins the calling code and number with an underscore, the same form
        // MobileData.toUsername builds.
        assertEquals("47_40000010", prefs.username().get());
        assertEquals("secret1", prefs.password().get());
        // Pausing and resuming the main activity leads the app to start a splash activity. The
        // root user is checked only once the splash has finished.
        main.pause().resume();
        Activity splash = next().get();
        waitUntil(splash::isFinishing);
        assertEquals("40000010", app.getRoot().getUser().getMobileData().getNumber());
    }

    @Test
    public void registrationRefusesUntickedTermsAndBadPasswords() throws Exception {
        tab(startMain().get(), R.id.side_menu_settings);
        Activity reg = dialogButton(DialogInterface.BUTTON_NEGATIVE).get();
        type(reg, R.id.mobile_number, "40000011");
        click(reg, R.id.next_button);
        // Without the terms ticked, only a toast appears and no activity is started.
        assertEquals(app.getString(R.string.terms_not_accepted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        click(reg, R.id.terms_checkbox);
        click(reg, R.id.next_button);
        Activity pin = next().get();
        // The PIN comes from BackendStub.lastPin for calling code 47 and the number just
        // submitted.
        type(pin, R.id.pincode, BackendStub.lastPin("47", "40000011"));
        click(pin, R.id.next_button);
        Activity password = next().get();
        // Five characters is one short of the six-character minimum named in the toast.
        setPassword(password, "abc12", "abc12");
        assertEquals("The password must have at least 6 characters", ShadowToast.getTextOfLatestToast());
        // Two different entries give the not-equal error, and the password screen stays open.
        setPassword(password, "secret1", "secret2");
        assertEquals(app.getString(R.string.password_not_equal_error), ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
    }

    @Test
    public void forgotPasswordRunsTheRegistrationFlow() throws Exception {
        // After these two calls an account exists on the server, but the prefs hold no login.
        registerUser("40000020");
        logOutPrefs();
        Activity login = loginScreen().get();
        type(login, R.id.login_mobile_number, "40000020");
        click(login, R.id.forgot_password_button);
        // Forgot password closes the login screen and opens registration in reset mode, with the
        // typed number filled in.
        assertTrue(login.isFinishing());
        RegistrationActivity_ reg = this.<RegistrationActivity_>next().get();
        assertEquals(app.getString(R.string.reset_password), reg.getSupportActionBar().getTitle());
        assertEquals(app.getString(R.string.reset_password_message), text(reg, R.id.intro_text));
        assertEquals("40000020", text(reg, R.id.mobile_number));
        verifyAndSetPassword(reg, "40000020", "newpass1");
        assertEquals("newpass1", prefs.password().get());
        // After the reset, the server still returns the same number for the user.
        assertEquals("40000020", API_.getInstance_(app).call(Service::getUser).getMobileData().getNumber());
    }

    @Test
    public void countryCodePickerReturnsCallingCode() throws Exception {
        ActivityController<Activity> controller = loginScreen();
        Activity login = controller.get();
        assertEquals("+47", text(login, R.id.tv_country_code_text_view));
        // tap sends raw touch events at the view's position instead of calling performClick, so
        // the picker opens only if that view is the one that takes touches there.
        tap(login.findViewById(R.id.tv_country_code_text_view));
        ActivityController<Activity> picker = next();
        RecyclerView list = picker.get().findViewById(R.id.country_code_list_view);
        // Waits until the picker's RecyclerView has laid out at least one row.
        waitUntil(() -> list.getChildCount() > 0);
        // Coming back to the picker loads the list again in place of the old one.
        int countries = list.getAdapter().getItemCount();
        picker.pause().resume();
        waitForLoads();
        // Had the reload appended to the old list, the count would double, for example 200 rows
        // becoming 400.
        assertEquals(countries, list.getAdapter().getItemCount());
        // The chosen code reaches the login screen only after the result is delivered and the
        // login screen resumes.
        row(list, "Sweden").performClick();
        assertTrue(picker.get().isFinishing());
        deliver(picker.get(), login);
        controller.pause().resume();
        assertEquals("+46", text(login, R.id.tv_country_code_text_view));
    }

    @Test
    public void logInRefusesWrongPasswordThenLogsIn() throws Exception {
        registerUser("40000030");
        String password = prefs.password().get();
        logOutPrefs();
        Activity login = loginScreen().get();
        View button = login.findViewById(R.id.login_button);
        // The login button is enabled only when both the number and the password are filled in.
        assertFalse(button.isEnabled());
        type(login, R.id.login_mobile_number, "40000030");
        assertFalse(button.isEnabled());
        type(login, R.id.login_password, "wrong");
        assertTrue(button.isEnabled());
        button.performClick();
        // The button is enabled again when the failed attempt ends. The screen stays open and no
        // password is stored.
        waitUntil(button::isEnabled);
        assertFalse(login.isFinishing());
        assertEquals("", prefs.password().get());

        type(login, R.id.login_password, password);
        button.performClick();
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("47_40000030", prefs.username().get());
        assertEquals(password, prefs.password().get());
    }

    @Test
    public void logOutAfterConfirm() throws Exception {
        registerUser("40000040");
        ActivityController<SideMenuActivity_> main = startMain();
        tab(main.get(), R.id.side_menu_settings);
        menu(main.get(), R.id.action_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertEquals("", prefs.username().get());
        assertEquals("", prefs.password().get());
        // After logout the app is back on the first tab, showing the order fragment.
        assertEquals(R.id.side_menu_automat, ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof OrderFragment_);
    }

    @Test
    public void deleteAccountAfterConfirm() throws Exception {
        registerUser("40000050");
        API_ api = API_.getInstance_(app);
        ActivityController<SideMenuActivity_> main = startMain();
        tab(main.get(), R.id.side_menu_settings);
        menu(main.get(), R.id.action_delete_me);
        // Credentials are saved before confirming, because deletion clears them from prefs.
        String username = prefs.username().get(), password = prefs.password().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> prefs.username().get().isEmpty());
        assertEquals("", prefs.password().get());
        // Restoring the credentials lets the API call sign in as the deleted user. The server must
        // refuse with a 401 status, which the test expects in the exception message.
        prefs.edit().username().put(username).password().put(password).apply();
        try {
            api.call(Service::getUser);
            // Reached only if the server still accepts the deleted user.
            throw new AssertionError("user still on the stand-in");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("401"));
        }
    }

    @Test
    public void loginDialogWhereAccountNeeded() throws Exception {
        SideMenuActivity_ main = startMain().get();
        // Each of these three tabs needs an account and must show a login dialog. Dismissing it
        // keeps the next tab's check separate.
        for (int tab : new int[] {R.id.side_menu_active_parkings, R.id.side_menu_receipts, R.id.side_menu_settings}) {
            tab(main, tab);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        tab(main, R.id.side_menu_automat);
        // Reset so that the check below sees only a dialog opened by tapping the car view.
        ShadowDialog.reset();
        main.findViewById(R.id.car_view).findViewById(R.id.click_wrapper).performClick();
        waitUntil(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The positive button of that dialog must open the login activity.
        assertTrue(dialogButton(DialogInterface.BUTTON_POSITIVE).get() instanceof LoginActivity_);
    }

    /** Taps a bottom navigation tab; the page's login dialog (if any) is then the latest dialog. */
    private void tab(SideMenuActivity_ main, int id) {
        // Clearing Robolectric's dialog record first means getLatestDialog afterwards returns only
        // a dialog this tab opened.
        ShadowDialog.reset();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        waitUntil(() -> true);
    }

    /** Taps a visible item of the toolbar's menu. */
    private static void menu(SideMenuActivity_ main, int id) {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Fails at once if the item is hidden, before the action is run.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        waitUntil(() -> true);
    }

    /** Taps a button of the login dialog and starts the screen it asks for. */
    private <A extends Activity> ActivityController<A> dialogButton(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        return next();
    }

    private ActivityController<Activity> loginScreen() throws Exception {
        // Reaches the login screen through the settings tab's dialog and its positive button.
        tab(startMain().get(), R.id.side_menu_settings);
        return dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void logOutPrefs() {
        // Empty strings, not removed keys, mark the user as logged out. The tests compare against
        // "".
        prefs.edit().username().put("").password().put("").apply();
    }

    /** Ticks the terms, sends the PIN challenge, enters the PIN and sets the password; the chain closes. */
    private void verifyAndSetPassword(Activity reg, String number, String newPassword) throws Exception {
        click(reg, R.id.terms_checkbox);
        click(reg, R.id.next_button);
        Activity pin = next().get();
        type(pin, R.id.pincode, BackendStub.lastPin("47", number));
        click(pin, R.id.next_button);
        Activity password = next().get();
        setPassword(password, newPassword, newPassword);
        waitUntil(password::isFinishing);
        // Results are passed back innermost first: password to PIN, then PIN to registration. Each
        // receiver must finish, and registration must end with RESULT_OK.
        deliver(password, pin);
        assertTrue(pin.isFinishing());
        deliver(pin, reg);
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
    }

    private void setPassword(Activity password, String text, String repeat) {
        type(password, R.id.password_new, text);
        type(password, R.id.password_new_repeat, repeat);
        click(password, R.id.password_next);
    }

    /** Waits for the next activity the app asks for and starts it. */
    private <A extends Activity> ActivityController<A> next() throws Exception {
        // peekNextStartedActivity looks at the queued intent without removing it, so launchNext
        // can still take it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return launchNext();
    }

    /** Hands a finished activity's result to the activity that started it. */
    private static void deliver(Activity child, Activity parent) {
        // The child's own intent serves as the request, together with the child's result code and
        // result data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Searches only the rows currently attached, so the wanted row must be on screen. Otherwise
     * the test fails with an AssertionError naming the title.
     */
    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView) {
            // Matches the whole text exactly and case-sensitively, so Sweden does not match
            // "Sweden (SE)".
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String link(Activity activity, int id) {
        CharSequence text = ((TextView) activity.findViewById(id)).getText();
        // Takes the first URLSpan in the text. A text that is not Spanned or has no links makes
        // this throw.
        return ((Spanned) text).getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Touches the view's screen spot as a finger would: the tap goes to whatever takes it there. */
    private static void tap(View view) {
        // The tap lands 2 px right of and below the view's top-left corner in window coordinates,
        // so a view at (100, 300) gets events at (102, 302).
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp, giving a press of zero length.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0] + 2, xy[1] + 2, 0));
        }
        waitUntil(() -> true);
    }

    private static void click(Activity activity, int id) {
        // performClick calls the view's listener directly, unlike tap, even when another view
        // covers it.
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
    }
}
