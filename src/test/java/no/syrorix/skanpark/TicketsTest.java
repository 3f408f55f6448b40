/*
 * Robolectric tests of the active parkings page, the extend and stop screens and the receipts
 * page. Each test calls user() first, which registers a user with accepted terms and one car and
 * sets the shared api and carId fields. buy() then purchases tickets through that api, completes
 * their payment in the web terminal and returns the ticket id. Only after buying does a test open
 * the main screen on a tab or launch an activity, so the bought tickets are part of what the app
 * loads. The tests then check views, dialogs, toasts and started intents, and read both the
 * server's ticket and app.getRoot().getTickets() to confirm the effect.
 */
package no.syrorix.skanpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.List;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.skanpark.activity.ExtendTicketActivity_;
import no.syrorix.skanpark.activity.SideMenuActivity_;
import no.syrorix.skanpark.activity.StopTicketActivity_;
import no.syrorix.skanpark.activity.WebTerminalActivity;
import no.syrorix.skanpark.activity.WebTerminalActivity_;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.model.AcceptedTerms;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.ParkingPosition;
import no.syrorix.skanpark.model.PaymentMethod;
import no.syrorix.skanpark.model.PurchaseResult;
import no.syrorix.skanpark.model.PurchaseSetup;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.User;
import no.syrorix.skanpark.network.API;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.receiver.TicketsUpdatedReceiver;
import no.syrorix.skanpark.util.FormatTools;
import no.syrorix.skanpark.view.ParkingProgressView;
import no.syrorix.skanpark.view.TimePickerScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Active parkings, extend, stop ticket screen and receipts. */
public class TicketsTest extends AppTest {

    /**
     * The running application. Tests use it for strings, shadows, broadcasts and the ticket list
     * the app has loaded (getRoot()).
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by user(). buy() needs it, so user() must run before any purchase.
     */
    private API_ api;
    /**
     * The car registered in user(). buy() puts it into every PurchaseSetup.
     */
    private int carId;

    /** Registers a logged-in user with accepted terms and a car. */
    private void user() {
        registerUser("40000071");
        api = API_.getInstance_(app);
        api.callVoid(s -> s.postAcceptTerms(new AcceptedTerms()));
        Car car = new Car();
        car.setNickname("Golf");
        // Stored in lower case. The screens below expect AB12345, so these assertions also check
        // that the plate is shown upper-cased.
        car.setRegistrationNumber("ab12345");
        carId = api.call(s -> s.postCar(car.getCarRest())).getCarId();
    }

    /** Buys a Sentrum ticket starting in fromMinutes through the app's purchase call and pays it in the web terminal. */
    private int buy(int fromMinutes, int minutes) throws Exception {
        // The start is the floored parking time shifted by fromMinutes. For example, buy(-120, 60)
        // starts two hours back and ends one hour ago, and tests use that as the ended, past
        // ticket. The 60000L literal keeps the product a long.
        long from = FormatTools.getFlooredParkingTime(System.currentTimeMillis()) + fromMinutes * 60000L;
        // Takes the first payment method offered for ticket type 1. No card is added in user(),
        // and the receipts test expects this payment to read Card in web terminal.
        PaymentMethod method = api.call(s -> s.getPaymentMethods(1)).get(0);
        // The end time comes from getExpirationDateW3C(from, minutes). Both times are sent in W3C
        // format.
        PurchaseSetup setup = new PurchaseSetup(carId, FormatTools.convertToW3CFormat(from),
                FormatTools.getExpirationDateW3C(from, minutes), false, 1, method.getPaymentRest());
        PurchaseResult result = api.call(s -> {
            // The header is set on the service inside the same call that posts the purchase, so it
            // applies to that request, whose result carries the web terminal URL.
            s.setHeader("Content-Type", API.MEDIA_TYPE_JSON_VERSION_2);
            return s.doPurchase(setup);
        });
        // Loading the terminal URL with pay=1 added completes the payment without going through
        // the app's web terminal screen.
        browse(result.getWebTerminalUrl() + "&pay=1", null);
        // This id is what api.getTicket and Ticket.getTicketById look up later.
        return result.getTicketId();
    }

    /** Starts the main screen, lets the splash load and opens the tab. */
    private SideMenuActivity_ open(int tab) throws Exception {
        ActivityController<SideMenuActivity_> main = startMain();
        // The tab is picked by clicking its view id on the main screen.
        main.get().findViewById(tab).performClick();
        waitUntil(() -> true);
        // Returns the activity, not its controller, so callers can't pause or resume it.
        return main.get();
    }

    /**
     * Casts the view with that id to TextView. A missing id gives a NullPointerException, and a
     * view of another type gives a ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the active parkings page and waits for its one row. */
    private View activeRow() throws Exception {
        RecyclerView list = open(R.id.side_menu_active_parkings).findViewById(R.id.active_parking_list);
        // Waits for exactly one child. Callers that also buy an ended ticket therefore rely on it
        // staying off this page.
        waitUntil(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    @Test
    public void mainScreenOpensOnActiveParkingsWithALoadedActiveTicket() throws Exception {
        user();
        buy(0, 60);
        // This first start loads the bought ticket. The launch on the next line is a second main
        // screen, and its title shows that the app opens on active parkings when an active ticket
        // is loaded.
        startMain();
        assertEquals(app.getString(R.string.active_parkings), AppTest.<SideMenuActivity_>launch(SideMenuActivity_.intent(app).get()).get().getSupportActionBar().getTitle());
    }

    @Test
    public void activeParkingsListStopAndExtend() throws Exception {
        user();
        int id = buy(0, 60);
        // An ended ticket, from two hours ago to one hour ago. The single row that activeRow waits
        // for shows it is not listed.
        buy(-120, 60);
        // Stores a parking position for the active ticket as a JSON list in prefs. With it the
        // show-position button is visible; without one, as in the empty-view test, the button is
        // GONE.
        new Prefs_(app).edit().parkingPositions().put(GsonSingleton.getInstance().toJson(
                List.of(new ParkingPosition(id, new LatLng(59.91, 10.75))), ParkingPosition.getListTypeToken())).apply();
        View row = activeRow();
        // Zone, issuer and plate joined by spaces, with the plate upper-cased.
        assertEquals("Sentrum Demo Bypark AS AB12345", text(row, R.id.zone_name) + " " + text(row, R.id.issuer_name) + " " + text(row, R.id.licence_plate));
        for (int button : new int[] {R.id.stop_button, R.id.extend_button, R.id.show_my_parking_position_button}) {
            assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
        }

        // The expected map intent: the stored coordinates as geo data, with the plate as the label
        // of the query.
        Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:59.91,10.75?q=59.91,10.75(AB12345)"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "Maps";
        // Registers an activity for exactly this intent, so the package manager resolves it when
        // the button starts it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(map, maps);
        row.findViewById(R.id.show_my_parking_position_button).performClick();
        // filterEquals compares action, data, type, class, package and categories, not extras.
        assertTrue(map.filterEquals(shadowOf(app).getNextStartedActivity()));

        row.findViewById(R.id.extend_button).performClick();
        Intent extend = shadowOf(app).getNextStartedActivity();
        assertEquals(ExtendTicketActivity_.class.getName(), extend.getComponent().getClassName());
        // The extend screen gets the whole Ticket as the serializable extra "ticket", and it must
        // be the active one.
        assertEquals(id, ((Ticket) extend.getSerializableExtra("ticket")).getTicketId());

        row.findViewById(R.id.stop_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Taken before the row is removed, since the row is all the test holds of the list.
        RecyclerView list = (RecyclerView) row.getParent();
        waitUntil(() -> list.getChildCount() == 0);
        // The empty view is a sibling of the list, so it is found from the list's parent.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.empty_view).getVisibility());
        // The server must also report the ticket as stopped, not just the list.
        assertFalse(api.call(s -> s.getTicket(id)).isActive());
    }

    @Test
    public void ringShowsRemainingTimeAndTapCyclesDisplayModes() throws Exception {
        user();
        int id = buy(0, 60);
        View row = activeRow();
        assertEquals("Time left", text(row, R.id.time_label));
        // A 60-minute ticket starting at the floored current time. The pattern accepts 58 and 59
        // minutes, leaving room for time passing between purchase and check.
        assertTrue(text(row, R.id.time).matches("0h 5[89]m"));
        // The ring's progress is a private field, read by reflection. Above 0.95 means less than
        // about 3 of the 60 minutes have been used.
        float progress = ReflectionHelpers.getField(row.findViewById(R.id.progress_view), "progress");
        assertTrue(progress > 0.95f && progress <= 1f);

        Ticket ticket = Ticket.getTicketById(app.getRoot().getTickets(), id);
        // The newline matches the two-line date and time in the ring. Each mode is compared as a
        // prefix of label, space and time.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy\nHH:mm");
        String[] modes = {"Started " + format.format(FormatTools.convertServerDate(ticket.getValidFrom())),
                "Expires " + format.format(FormatTools.convertServerDate(ticket.getValidTo())), "Time left"};
        // Each tap moves to the next mode: started, then expires, then back to time left. Three
        // taps end where the row began.
        for (String mode : modes) {
            row.findViewById(R.id.progress_wrapper).performClick();
            assertTrue((text(row, R.id.time_label) + " " + text(row, R.id.time)).startsWith(mode));
        }

        // A card that the list takes off and puts back from its cache, unbound, keeps counting.
        RecyclerView.LayoutManager layout = ((RecyclerView) row.getParent()).getLayoutManager();
        layout.removeView(row);
        layout.addView(row);
        ParkingProgressView ring = row.findViewById(R.id.progress_view);
        // Nothing rebinds the row after it is put back. Progress climbing from zero back above
        // 0.95 shows the ring keeps updating itself.
        ring.setProgress(0f);
        waitUntil(() -> ReflectionHelpers.<Float>getField(ring, "progress") > 0.95f);
    }

    @Test
    public void pagesLeftBeforeTheirTicketsLoadLetTheAppGoOn() throws Exception {
        user();
        // Starts on the automat tab, so each page below is entered from elsewhere.
        SideMenuActivity_ main = open(R.id.side_menu_automat);
        for (int page : new int[] {R.id.side_menu_active_parkings, R.id.side_menu_receipts}) {
            // Each page is opened and left again while holdServer's socket is held. The hold is
            // then released and the loads are awaited, so the page's ticket load finishes only
            // after the page is gone. The test fails if that late result breaks the app.
            Socket hold = holdServer();
            main.findViewById(page).performClick();
            waitUntil(() -> true);
            main.findViewById(R.id.side_menu_automat).performClick();
            waitUntil(() -> true);
            release(hold);
            waitForLoads();
        }

        // The tickets are updated while the active parkings show, and the user leaves.
        main.findViewById(R.id.side_menu_active_parkings).performClick();
        waitForLoads();
        // Bought after the page has shown, so the page's loaded list does not have it yet.
        int id = buy(0, 30);
        Socket hold = holdServer();
        // The broadcast asks the page to reload while the server is held, and the user leaves
        // before the reload can finish.
        app.sendBroadcast(new Intent(TicketsUpdatedReceiver.ACTION_TICKETS_UPDATED));
        waitUntil(() -> true);
        main.findViewById(R.id.side_menu_automat).performClick();
        waitUntil(() -> true);
        release(hold);
        waitForLoads();
        // The reload that finished after leaving still put the new ticket, active, into the app's
        // ticket list.
        assertTrue(Ticket.getTicketById(app.getRoot().getTickets(), id).isActive());
    }

    @Test
    public void activeParkingsShowEmptyViewAndReloadOnTicketsUpdated() throws Exception {
        user();
        SideMenuActivity_ main = open(R.id.side_menu_active_parkings);
        RecyclerView list = main.findViewById(R.id.active_parking_list);
        View empty = main.findViewById(R.id.empty_view);
        // A user with no tickets sees the empty view.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        buy(0, 30);
        // The broadcast alone must make the page reload, since it is not reopened.
        app.sendBroadcast(new Intent(TicketsUpdatedReceiver.ACTION_TICKETS_UPDATED));
        waitUntil(() -> list.getChildCount() == 1 && empty.getVisibility() == View.GONE);
        // No parking position is stored for this ticket, so the show-position button is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.show_my_parking_position_button).getVisibility());
    }

    /** Opens the extend screen for the ticket from a loaded main screen and waits for its picker. */
    private ActivityController<ExtendTicketActivity_> extendScreen(int id) throws Exception {
        // Opening the main screen loads the tickets into app.getRoot(), which the next line reads
        // the ticket from.
        open(R.id.side_menu_automat);
        ActivityController<ExtendTicketActivity_> extend = launch(ExtendTicketActivity_.intent(app)
                .ticket(Ticket.getTicketById(app.getRoot().getTickets(), id)).get());
        TimePickerScrollView picker = extend.get().findViewById(R.id.hs_picker_inner);
        // The picker has its items once it has any children.
        waitUntil(() -> picker.getChildCount() > 0);
        return extend;
    }

    @Test
    public void extendPaysInWebTerminalAndReplacesTicket() throws Exception {
        user();
        int id = buy(0, 30);
        ActivityController<ExtendTicketActivity_> extend = extendScreen(id);
        ExtendTicketActivity_ screen = extend.get();
        View view = screen.getWindow().getDecorView();
        TimePickerScrollView picker = screen.findViewById(R.id.hs_picker_inner);
        Ticket before = Ticket.getTicketById(app.getRoot().getTickets(), id);
        // Before extending, the screen shows the ticket's current 30 minutes.
        assertEquals("Sentrum AB12345 30m", text(view, R.id.tv_zone_name) + " " + text(view, R.id.tv_car_name) + " " + text(view, R.id.tv_validity_time));
        screen.findViewById(R.id.pay_button).performClick();
        // Paying before a duration is picked opens a dialog whose title starts with No duration,
        // and nothing is bought.
        assertTrue(shadowOf((android.app.Dialog) ShadowDialog.getLatestDialog()).getTitle().toString().startsWith("No duration"));
        ShadowDialog.getLatestDialog().dismiss();

        picker.scrollTo(256, 0); // drags the picker to its fifth item, 60 minutes (items are 64 px wide)
        // An ACTION_UP ends the drag, as a finger lifting would, so the picker takes the item it
        // was scrolled to. The arguments are down time, event time, action, x, y and meta state.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The price for the 30 added minutes. The receipt for a 60-minute ticket shows 49,00
        // parking fee and 3,90 service fee, 52,90 in all, and a 30-minute ticket costs 24,50 +
        // 3,90 = 28,40. So 52,90 - 28,40 = 24,50, with no second service fee.
        waitUntil(() -> text(view, R.id.tv_price_text).equals("NOK 24,50"));
        long end = FormatTools.convertServerDate(before.getValidTo()).getTime();
        // The new expiry is the old end plus 30 minutes, and the validity is the total of 1h 0m.
        assertEquals(FormatTools.getExpirationTimeFromDate(end, 30) + " 1h 0m", text(view, R.id.tv_expire_time) + " " + text(view, R.id.tv_validity_time));

        screen.findViewById(R.id.pay_button).performClick();
        // Paying starts the web terminal, and the test waits until that start is queued.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Paused as if the terminal covered it; the screen is resumed only after it gets the
        // result.
        extend.pause();
        // Peeked, not taken, so the intent stays queued for launchNext and can still be matched
        // with its result below.
        Intent started = shadowOf(app).peekNextStartedActivity();
        WebTerminalActivity_ terminal = (WebTerminalActivity_) launchNext().get();
        WebView web = terminal.findViewById(R.id.external_payment_web_view);
        browse(shadowOf(web).getLastLoadedUrl() + "&pay=1", null);
        // Sends the terminal's success redirect through its web view client, which sets the
        // terminal's result code and intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tp://paymentsuccess");
        // Delivers the terminal's result to the extend screen as the answer to the intent it
        // started.
        shadowOf(screen).receiveResult(started, shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());
        extend.resume();
        waitUntil(screen::isFinishing);
        assertEquals("Ticket extended", ShadowToast.getTextOfLatestToast());
        assertEquals(60, api.call(s -> s.getTicket(id)).getDuration());
        // The app's copy of the ticket now ends 30 minutes later than before, so the extended
        // ticket replaced the old one in the app's list.
        assertEquals(FormatTools.convertToW3CFormat(end + 30 * 60000), Ticket.getTicketById(app.getRoot().getTickets(), id).getValidTo());
    }

    @Test
    public void extendThatFailsOrIsNotPaidHidesTheOverlay() throws Exception {
        user();
        int id = buy(0, 30);
        ActivityController<ExtendTicketActivity_> extend = extendScreen(id);
        ExtendTicketActivity_ screen = extend.get();
        View overlay = screen.findViewById(R.id.progress_view);
        TimePickerScrollView picker = screen.findViewById(R.id.hs_picker_inner);
        // The same 60-minute choice as in the extend test, so a price is set and paying goes to
        // the terminal.
        picker.scrollTo(256, 0);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // The web terminal is cancelled, then it comes back with a payment that did not go through.
        for (int resultCode : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            screen.findViewById(R.id.pay_button).performClick();
            waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            extend.pause();
            // Taken, not peeked, so the next round waits for a fresh start.
            Intent started = shadowOf(app).getNextStartedActivity();
            // The purchase result given to the terminal is sent back marked FAILED with a message,
            // as the terminal would for a refused payment.
            PurchaseResult refused = (PurchaseResult) started.getSerializableExtra("purchaseResult");
            refused.setResult("FAILED");
            refused.setResultMessage("Payment refused");
            shadowOf(screen).receiveResult(started, resultCode, new Intent().putExtra(WebTerminalActivity.EXTRA_PURCHASE_RESULT, refused));
            extend.resume();
            // Both a cancelled and a failed payment must hide the overlay again once the screen
            // resumes.
            assertEquals(View.GONE, overlay.getVisibility());
        }
        // The failed payment's result message is shown to the user.
        assertEquals("Payment refused", ShadowToast.getTextOfLatestToast());

        // The ticket was stopped meanwhile, so the server refuses the extension.
        Ticket.StopTicketRest stop = Ticket.getTicketById(app.getRoot().getTickets(), id).getStopTicketRest();
        api.call(s -> s.postStopTicket(stop));
        screen.findViewById(R.id.pay_button).performClick();
        waitForLoads();
        assertEquals(View.GONE, overlay.getVisibility());
        // A refusal keeps the extend screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void stopScreenConfirmsAndStops() throws Exception {
        user();
        int id = buy(0, 60);
        open(R.id.side_menu_automat);
        // The stop screen asks for confirmation as soon as it is launched with a ticket id.
        StopTicketActivity_ stop = (StopTicketActivity_) launch(StopTicketActivity_.intent(app).ticketId(id).get()).get();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to stop this ticket?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(stop::isFinishing);
        assertFalse(api.call(s -> s.getTicket(id)).isActive());
        // The app's loaded ticket is inactive too, so stopping also updated the app's list.
        assertFalse(Ticket.getTicketById(app.getRoot().getTickets(), id).isActive());
    }

    @Test
    public void stopScreenClosesOnNoAndForUnknownOrInactiveTickets() throws Exception {
        user();
        int id = buy(0, 60);
        int past = buy(-120, 60);
        open(R.id.side_menu_automat);
        StopTicketActivity_ stop = (StopTicketActivity_) launch(StopTicketActivity_.intent(app).ticketId(id).get()).get();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(stop::isFinishing);
        assertTrue(api.call(s -> s.getTicket(id)).isActive());
        // An ended ticket and 999, used here as an id of no ticket, both make the screen finish at
        // once on launch.
        for (int other : new int[] {past, 999}) {
            assertTrue(launch(StopTicketActivity_.intent(app).ticketId(other).get()).get().isFinishing());
        }
    }

    @Test
    public void receiptsShowPastTicketsAndMailThem() throws Exception {
        user();
        // The user's e-mail is set on the server, so the send dialog can fill it in.
        User user = api.call(Service::getUser);
        user.setEmail("kari@example.no");
        api.call(s -> s.putUser(user));
        buy(0, 60);
        int past = buy(-120, 60);
        SideMenuActivity_ main = open(R.id.side_menu_receipts);
        RecyclerView list = main.findViewById(R.id.receipt_list);
        // Only the ended ticket is a receipt; the active one bought above is not listed.
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        String issued = FormatTools.convertServerStringToSlashFormat(Ticket.getTicketById(app.getRoot().getTickets(), past).getPurchaseTimeString());
        // Worked numbers: the 52,90 total is the 49,00 parking fee plus the 3,90 service fee. The
        // parking fee carries 0% VAT. The service fee of 3,90 includes 25% VAT: 3,90 / 1,25 =
        // 3,12, leaving VAT 0,78.
        String[] shown = {"Sentrum", "AB12345", "Duration: 1h 0m", "Total: 52,90", "Parking fee: 49,00 (VAT 0,00, 0.0%)",
                "Service fee: 3,90 (VAT 0,78, 25.0%)", "Payment: Card in web terminal", "Issued: " + issued, "Issuer: Demo Bypark AS", "912345678 MVA"};
        int[] ids = {R.id.zone_name, R.id.licence_plate, R.id.duration, R.id.fee, R.id.parking_fee, R.id.service_fee,
                R.id.payment, R.id.issued, R.id.issuer_name, R.id.issuer_org_number};
        // shown[i] is checked against ids[i], so both arrays must keep the same length and order.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(row, ids[i]));
        }

        row.findViewById(R.id.send_receipt_button).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email);
        assertEquals("kari@example.no", email.getText().toString());
        // An empty address shows an error on the field and keeps the dialog open.
        email.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter an e-mail address", email.getError());
        assertTrue(dialog.isShowing());
        email.setText("ola@example.no");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "The receipt was sent".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes only after a valid address was sent.
        assertFalse(dialog.isShowing());
    }
}
