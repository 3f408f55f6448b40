/*
 * Drives the settings page of SideMenuActivity_ under Robolectric against the backend stub, and
 * also the push-message service. Most tests first call openSettings, which can register a user
 * with one car and one card through API_, then starts the main screen and opens the settings tab.
 * The helpers list, row and texts read the three child list fragments (user data, cars, cards) as
 * text joined with bars. The helpers dialog and fill drive the AlertDialogs that rows open.
 * Outcomes are checked in the UI, in Prefs_, and by asking the backend through API_.
 */
package no.syrorix.skanpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;

import no.syrorix.skanpark.activity.CreateCarActivity_;
import no.syrorix.skanpark.activity.CreateCreditCardActivity_;
import no.syrorix.skanpark.activity.SideMenuActivity_;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.fragment.SettingsFragment_;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.RootResource;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.network.ServerPathUtility;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.service.MyFirebaseMessagingService;
import no.syrorix.skanpark.util.MyNotificationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings page and push messages. */
public class SettingsTest extends AppTest {

    /**
     * Ids of the password dialog's fields, in the order fill types into them: current, new,
     * repeated.
     */
    private static final int[] PASSWORD = {R.id.et_password, R.id.et_new_password, R.id.et_repeat_password};
    private final Application app = RuntimeEnvironment.getApplication();
    private final Prefs_ prefs = new Prefs_(app);
    private final API_ api = API_.getInstance_(app);
    /**
     * Set by openSettings; the controller lets tests pause, stop, restart and resume the main
     * activity.
     */
    private ActivityController<SideMenuActivity_> main;
    /**
     * Reassigned on every showSettings call, so after leaving the tab the list helpers read the
     * fragment found last.
     */
    private Fragment settings;

    /** Optionally logs in a new user with a car and a card on the stand-in, then opens the settings tab. */
    private void openSettings(boolean loggedIn) throws Exception {
        // Seeding one car and one card gives the car and card lists each a row 0 that the tests
        // can click.
        if (loggedIn) {
            registerUser("41000001");
            Car car = new Car();
            car.setNickname("Family car");
            car.setRegistrationNumber("AB12345");
            // Posted straight through API_ rather than through the UI, so the settings page finds
            // the car already on the server.
            api.call(s -> s.postCar(car.getCarRest()));
            // The card is added by handing browse the setup URL and the card's form fields; later
            // checks expect it masked as ending in 1111 with expiry 12/39.
            browse(api.call(Service::getRecurseSetup).getUrl(), "number=4111111111111111&expiry=12/39");
        }
        main = startMain();
        showSettings();
    }

    private void showSettings() {
        main.get().findViewById(R.id.side_menu_settings).performClick();
        // The assignment inside the condition keeps the last fragment found, so settings holds the
        // settings fragment once the polled wait ends.
        waitUntil(() -> (settings = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content)) instanceof SettingsFragment_);
    }

    private RecyclerView list(int fragmentId) {
        // Each section is a child fragment of the settings fragment whose root view is the
        // RecyclerView itself; the cast fails if that layout changes.
        return (RecyclerView) settings.getChildFragmentManager().findFragmentById(fragmentId).getView();
    }

    private View row(int fragmentId, int index) {
        // Idles the main looper first so that pending adapter updates have bound the rows;
        // getChildAt returns null past the last laid-out row.
        shadowOf(Looper.getMainLooper()).idle();
        return list(fragmentId).getChildAt(index);
    }

    /**
     * Flattens a view tree depth first into each TextView's text plus a bar. For example, a phone
     * row gives "Phone number|41000001|", and an empty value still adds its bar, as in "E-mail||".
     */
    private static String texts(View view) {
        String out = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        // The instanceof test in the condition skips the loop for views that are not groups, so a
        // leaf that is not a TextView contributes nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so that a dialog shown by a posted callback counts; if no new dialog was
        // shown, this returns the older latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the values into the latest dialog's fields and presses its positive button. */
    private static AlertDialog fill(int[] ids, String... values) {
        AlertDialog dialog = dialog();
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
        // The change dialog is returned so that callers can tell it apart from any error dialog
        // shown after the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Changes the e-mail through its row and dialog, and waits until the row shows it. */
    private void changeEmail(String email) {
        // Row 2 of the user-data list is the e-mail row, after phone number (0) and password (1).
        row(R.id.user_data_fragment, 2).performClick();
        fill(new int[] {R.id.email}, email);
        // The row shows the trimmed address, so " a@b " is awaited as "E-mail|a@b|", and an empty
        // string as "E-mail||".
        waitUntil(() -> texts(row(R.id.user_data_fragment, 2)).equals("E-mail|" + email.trim() + "|"));
    }

    @Test
    public void settingsPageShowsItsSectionsAndMenuWhenLoggedIn() throws Exception {
        openSettings(true);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.visibility_wrapper).getVisibility());
        // A new user's password is shown masked and the e-mail value is empty, which gives the
        // trailing double bar.
        assertEquals("Phone number|41000001|Password|**********|E-mail||", texts(list(R.id.user_data_fragment)));
        int[] icons = {R.drawable.ic_phone_android_black_24dp, R.drawable.ic_lock_outline_black_24dp, R.drawable.ic_mail_outline_black_24dp};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(R.id.user_data_fragment, i).findViewById(R.id.icon);
            // getCreatedFromResId shows which drawable each row's icon came from, in row order:
            // phone, lock, mail.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Family car|AB12345|", texts(list(R.id.car_list_fragment)));
        // The seeded card has no nickname, so its text starts with a bare bar before the masked
        // number.
        assertEquals("|**** **** **** 1111|", texts(list(R.id.credit_card_list_fragment)));
        assertTrue(texts(settings.getView()).contains(app.getString(R.string.auto_receipt_item_name)));
        Menu menu = shadowOf(main.get()).getOptionsMenu();
        // Logout and delete-account are both visible when logged in; the logged-out test asserts
        // that neither is.
        assertTrue(menu.findItem(R.id.action_logout).isVisible() && menu.findItem(R.id.action_delete_me).isVisible());
    }

    @Test
    public void settingsPageHidesSectionsAndAsksForLoginWhenLoggedOut() throws Exception {
        openSettings(false);
        assertEquals(View.GONE, settings.getView().findViewById(R.id.visibility_wrapper).getVisibility());
        // When logged out, the sections wrapper is GONE and a fragment tagged "login" is added to
        // the activity.
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("login"));
        Menu menu = shadowOf(main.get()).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_logout).isVisible() || menu.findItem(R.id.action_delete_me).isVisible());
    }

    @Test
    public void passwordChangeIsSavedOnTheStandInAndInPrefs() throws Exception {
        openSettings(true);
        row(R.id.user_data_fragment, 1).performClick();
        // The current password comes from Prefs_, where registerUser left it, so the first field
        // passes the server's check.
        fill(PASSWORD, prefs.password().get(), "secret123", "secret123");
        waitUntil(() -> app.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast()));
        // API_ sends the password held in Prefs_ (see ServiceTest), so a successful getUser shows
        // that the server and prefs agree on the new one.
        assertEquals("secret123", prefs.password().get());
        assertEquals("41000001", api.call(Service::getUser).getMobileData().getNumber());
    }

    @Test
    public void passwordRulesEachShowTheirDialog() throws Exception {
        openSettings(true);
        String pin = prefs.password().get();
        // Each case breaks one rule, in the order of messages: wrong current password, new
        // password equal to the current one, repeat not matching, and a new password shorter than
        // the 6 passed into the too-short message.
        String[][] cases = {{"wrong", "secret123", "secret123"}, {pin, pin, pin}, {pin, "secret123", "secret124"}, {pin, "abc", "abc"}};
        String[] messages = {app.getString(R.string.password_wrong_error), app.getString(R.string.password_same_error),
                app.getString(R.string.password_not_equal_error), app.getString(R.string.password_to_short_error, 6)};
        for (int i = 0; i < cases.length; i++) {
            row(R.id.user_data_fragment, 1).performClick();
            AlertDialog change = fill(PASSWORD, cases[i]);
            AlertDialog error = dialog();
            // The error must be a newly shown dialog, not the change dialog still counted as
            // latest.
            assertTrue(error != change && error.isShowing());
            assertEquals(messages[i], ((TextView) error.findViewById(android.R.id.message)).getText().toString());
            // Dismissed so that the next round's row click opens a fresh change dialog on top.
            error.dismiss();
        }
        // None of the rejected attempts changed anything: prefs still hold the old password and
        // the server still accepts it.
        assertEquals(pin, prefs.password().get());
        assertEquals("41000001", api.call(Service::getUser).getMobileData().getNumber());
    }

    @Test
    public void emailChangeIsSavedAndShown() throws Exception {
        openSettings(true);
        // The surrounding spaces must be trimmed both in the row and in what the server stores.
        changeEmail(" driver@example.com ");
        assertEquals("driver@example.com", api.call(Service::getUser).getEmail());
    }

    @Test
    public void carIsEditedAndDeleted() throws Exception {
        openSettings(true);
        row(R.id.car_list_fragment, 0).performClick();
        // Clicking a car row opens an edit dialog with name and number fields, which both replace
        // the seeded values.
        fill(new int[] {R.id.new_car_name, R.id.new_car_number}, "Work car", "CD67890");
        waitUntil(() -> texts(list(R.id.car_list_fragment)).equals("Work car|CD67890|"));
        assertEquals("CD67890", api.call(Service::getCars).get(0).getRegistrationNumber());

        ((ViewGroup) row(R.id.car_list_fragment, 0)).getChildAt(2).performClick();
        // The row's third child, clicked just above, opens a confirmation dialog; its positive
        // button confirms the delete.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user had only one car, so both the list and the server must end up empty.
        waitUntil(() -> list(R.id.car_list_fragment).getChildCount() == 0);
        assertTrue(api.call(Service::getCars).isEmpty());
    }

    @Test
    public void cardIsEditedAndDeleted() throws Exception {
        openSettings(true);
        row(R.id.credit_card_list_fragment, 0).performClick();
        // The edit dialog shows the masked number and the expiry, then the empty nickname field,
        // which as an EditText adds the last empty bar.
        assertEquals("**** **** **** 1111|12/39||", texts((View) dialog().findViewById(R.id.creditcard_mask).getParent()));
        fill(new int[] {R.id.et_creditcard_nickname}, "Visa");
        waitUntil(() -> texts(list(R.id.credit_card_list_fragment)).equals("Visa|**** **** **** 1111|"));
        assertEquals("Visa", api.call(Service::getCreditCards).get(0).getNickname());

        ((ViewGroup) row(R.id.credit_card_list_fragment, 0)).getChildAt(2).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // As with cars, the single seeded card must vanish from the list and from the server.
        waitUntil(() -> list(R.id.credit_card_list_fragment).getChildCount() == 0);
        assertTrue(api.call(Service::getCreditCards).isEmpty());
    }

    @Test
    public void changesThatFinishAfterThePageIsLeftAreKept() throws Exception {
        openSettings(true);
        // The application's RootResource is captured once; the waits read it after the page is
        // gone, so each save must update this shared object.
        RootResource root = ((MyApplication) app).getRoot();
        // The hold is taken before the save is sent and is released in leave only after the order
        // tab is shown, so the answer arrives after the settings page is left.
        Socket hold = holdServer();
        row(R.id.car_list_fragment, 0).performClick();
        fill(new int[] {R.id.new_car_name, R.id.new_car_number}, "Work car", "CD67890");
        leave(hold);
        waitUntil(() -> "Work car".equals(root.getCars().get(0).getNickname()));

        // Back on settings, the delete confirmation is opened first and the hold covers only the
        // confirming click.
        showSettings();
        ((ViewGroup) row(R.id.credit_card_list_fragment, 0)).getChildAt(2).performClick();
        hold = holdServer();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        leave(hold);
        waitUntil(() -> root.getCreditCards().isEmpty());

        showSettings();
        // The e-mail dialog is opened before the hold, so only the save request waits on the held
        // server.
        row(R.id.user_data_fragment, 2).performClick();
        hold = holdServer();
        fill(new int[] {R.id.email}, "driver@example.com");
        leave(hold);
        waitUntil(() -> "driver@example.com".equals(root.getUser().getEmail()));
    }

    /** The user goes to the order page while the stand-in is held, then it answers. */
    private void leave(Socket hold) throws Exception {
        // Switching to the order tab replaces the settings fragment while the request is still
        // outstanding.
        main.get().findViewById(R.id.side_menu_automat).performClick();
        waitUntil(() -> true);
        release(hold);
    }

    @Test
    public void addEntriesOpenTheirScreensAndNewCarIsListedOnReturn() throws Exception {
        openSettings(true);
        settings.getView().findViewById(R.id.add_creditcard).performClick();
        assertEquals(CreateCreditCardActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.getView().findViewById(R.id.add_car).performClick();
        // Paused and stopped as if covered by the new activity, so the later restart and resume go
        // through the reload path.
        main.pause().stop();
        // The next started intent, from the add-car click, is launched as CreateCarActivity_; the
        // add-card intent was already consumed above.
        ActivityController<CreateCarActivity_> create = launchNext();
        ((EditText) create.get().findViewById(R.id.name_value)).setText("Second car");
        ((EditText) create.get().findViewById(R.id.number_value)).setText("EF11111");
        shadowOf(create.get()).clickMenuItem(R.id.action_save);
        // Saving happens in the background, so the test polls until the activity finishes.
        waitUntil(() -> create.get().isFinishing());
        create.pause().stop().destroy();
        main.restart().resume();
        // After main resumes, the car list must show the seeded car followed by the new one.
        waitUntil(() -> texts(list(R.id.car_list_fragment)).equals("Family car|AB12345|Second car|EF11111|"));
    }

    @Test
    public void notificationTogglesAreSaved() throws Exception {
        openSettings(true);
        View expiry = settings.getView().findViewById(R.id.nv_ticket_expiration);
        View receipt = settings.getView().findViewById(R.id.nv_auto_receipt);
        expiry.performClick();
        // Each click flips the expiry switch, and the server flag follows it on, then off.
        waitUntil(() -> api.call(Service::getUser).isExpiryNotification());
        expiry.performClick();
        waitUntil(() -> !api.call(Service::getUser).isExpiryNotification());
        // Auto receipt needs an e-mail, so one is set first; see
        // autoReceiptCannotBeTurnedOnWithoutAnEmail.
        changeEmail("driver@example.com");
        receipt.performClick();
        waitUntil(() -> api.call(Service::getUser).isAutoReceipt());

        changeEmail("");
        // Checked without waiting because changeEmail returned only after the row showed the
        // cleared address; clearing the address also turns auto receipt off on the server.
        assertFalse(api.call(Service::getUser).isAutoReceipt());
        main.pause().resume();
        // After pause and resume, the switch must reflect the server's flag, now off.
        assertFalse(((Checkable) receipt.findViewById(R.id.switchButton)).isChecked());
    }

    @Test
    public void autoReceiptCannotBeTurnedOnWithoutAnEmail() throws Exception {
        openSettings(true);
        View receipt = settings.getView().findViewById(R.id.nv_auto_receipt);
        receipt.performClick();
        // Without an e-mail the click only shows a toast, and both the switch and the server flag
        // stay off.
        assertEquals(app.getString(R.string.email_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(((Checkable) receipt.findViewById(R.id.switchButton)).isChecked());
        assertFalse(api.call(Service::getUser).isAutoReceipt());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() throws Exception {
        // Runs logged out, showing that these links work without an account.
        openSettings(false);
        settings.getView().findViewById(R.id.tv_terms_general).performClick();
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Each link opens an ACTION_VIEW intent for the URL that ServerPathUtility builds for the
        // app.
        assertEquals(Uri.parse(ServerPathUtility.getTermsURL(app)), terms.getData());
        settings.getView().findViewById(R.id.privacy_policy).performClick();
        assertEquals(Uri.parse(ServerPathUtility.getPrivacyPolicyURL(app)), shadowOf(app).getNextStartedActivity().getData());
    }

    private MyFirebaseMessagingService messagingService() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving the Firebase MESSAGING_EVENT action in the app's package checks that the
        // manifest routes it to MyFirebaseMessagingService before the service is built directly.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        return Robolectric.buildService(MyFirebaseMessagingService.class, event).create().get();
    }

    @Test
    public void newPushTokenIsStoredAndSent() throws Exception {
        registerUser("41000002");
        messagingService().onNewToken("token-1");
        assertEquals("token-1", prefs.gcmRegistrationId().get());
        // The stub keys its users by country code and number joined with an underscore, the same
        // form as the username in prefs.
        Object user = ((Map<?, ?>) field(stub, "users")).get("47_41000002");
        assertEquals("token-1", field(user, "pushToken"));
    }

    /** Reads what the stand-in holds (its state has no getters). */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass would throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void ticketExpiringMessagePostsNotificationThatOpensTheApp() throws Exception {
        // A message with cmd "ticket_expiring" must post a notification on the expiring-tickets
        // channel with the given title and text, and its tap must open SideMenuActivity_.
        messagingService().onMessageReceived(new RemoteMessage.Builder("server").addData("cmd", "ticket_expiring")
                .addData("title", "Parking expires").addData("message", "10 minutes left").build());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(MyNotificationBuilder.CHANNEL_ID_EXPIRING_TICKETS, notification.getChannelId());
        assertEquals("Parking expires", shadowOf(notification).getContentTitle());
        assertEquals("10 minutes left", shadowOf(notification).getContentText());
        assertEquals(SideMenuActivity_.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherPushCommandsPostNothing() throws Exception {
        // One message has a cmd other than ticket_expiring and the other has no cmd at all;
        // neither may post a notification.
        messagingService().onMessageReceived(new RemoteMessage.Builder("server").addData("cmd", "news").addData("title", "x").build());
        messagingService().onMessageReceived(new RemoteMessage.Builder("server").addData("title", "x").build());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
