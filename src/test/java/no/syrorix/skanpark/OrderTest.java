/*
 * Drives the app's ordering screens under Robolectric against the BackendStub and checks the
 * server's records through the app's own API_ client. Each test builds its user with registerUser
 * or user(), starts the main screen, and then walks between activities by hand: a click queues an
 * activity start, open() stops the current screen and launches the queued one, and back() hands
 * the finished child's result to its parent and resumes it. The fields main and order are set only
 * by start(), so every test that reads them calls start() or user() first. The view helpers read
 * what is on screen by walking visible views, and fix() feeds location fixes straight into a
 * screen's callback.
 */
package no.syrorix.skanpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.maps.android.data.geojson.GeoJsonFeature;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.syrorix.skanpark.activity.CreateCreditCardActivity;
import no.syrorix.skanpark.activity.CreateCreditCardActivity_;
import no.syrorix.skanpark.activity.MapActivity_;
import no.syrorix.skanpark.activity.SideMenuActivity_;
import no.syrorix.skanpark.activity.TicketTypeListActivity_;
import no.syrorix.skanpark.activity.WebTerminalActivity;
import no.syrorix.skanpark.activity.WebTerminalActivity_;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.model.AcceptedTerms;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.CreditCard;
import no.syrorix.skanpark.model.PurchaseResult;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketTypeDurationRestriction;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.stubs.BackendStub;
import no.syrorix.skanpark.view.TimePickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order and pay: order page, zone list, map, car list, payment, add credit card. */
public class OrderTest extends AppTest {

    /**
     * CARD ends in the same four digits as the card number that addCard registers, which is how
     * the payment list shows that card; TERMINAL is the text of the web terminal row.
     */
    private static final String CARD = "**** **** **** 4242", TERMINAL = "Card in web terminal";

    /**
     * Cast to MyApplication so that orderChecksShowTheirDialogs can call setRoot on it.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * One API_ instance for the application, used to set up data on the server and to read back
     * what the screens stored.
     */
    private final API_ api = API_.getInstance_(app);
    private ActivityController<SideMenuActivity_> main;
    private View order;

    /** Starts the app as its launcher does; the splash loads the data, the order page shows. */
    private void start() throws Exception {
        // startMain finishes the splash and resumes main, so the order fragment's view exists by
        // the next line.
        main = startMain();
        order = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
    }

    /** A logged-in user with a car, whose zone (Sentrum) and car were chosen before; the app started. */
    private void user(String number, boolean termsAccepted, boolean card) throws Exception {
        registerUser(number);
        // With termsAccepted false, the terms dialog appears when the user first tries to pay.
        if (termsAccepted) {
            api.callVoid(s -> s.postAcceptTerms(new AcceptedTerms()));
        }
        if (card) {
            // An expiry one month ahead makes the payment screen also show its card_will_expire
            // notice, which paymentWithCardStoresTicketAndPosition checks.
            addCard(YearMonth.now().plusMonths(1));
        }
        // The prefs are written before start(), so the freshly started app reads car and zone 1 as
        // the earlier choices.
        new Prefs_(app).edit().selectedCar().put(addCar("Mine").getCarId()).selectedTicketType().put(1).apply();
        start();
    }

    private Car addCar(String name) {
        Car car = new Car();
        car.setNickname(name);
        car.setRegistrationNumber("AB12345");
        // The server's answer is returned, so callers get the car id it assigned.
        return api.call(s -> s.postCar(car.getCarRest()));
    }

    /** Registers a card on the stand-in's card page. */
    private void addCard(YearMonth expiry) throws Exception {
        // The setup URL comes from the server, and the form is posted to it the way a browser
        // would; the redirect target is not needed here.
        browse(api.call(Service::getRecurseSetup).getUrl(), "number=4111111111114242&expiry=" + expiry.format(DateTimeFormatter.ofPattern("MM/yy")));
    }

    private List<Ticket> tickets() {
        // Reads the user's tickets from the server, so a test sees what was actually bought, not
        // what the screen shows.
        return api.call(s -> s.getAllTickets(true, true));
    }

    /** Starts the activity the screen asked for, the screen going to the background. */
    private static <A extends Activity> ActivityController<A> open(ActivityController<?> parent) throws Exception {
        // Polls the main looper until some click has queued an activity start, since the start may
        // be requested only after a background load.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The parent goes to stopped, as on a device when another activity covers it.
        parent.pause().stop();
        // launchNext takes the queued intent, so each queued start can be opened only once.
        return launchNext();
    }

    /** Hands the finished child's result to the parent and brings the parent back. */
    private static void back(ActivityController<?> parent, ActivityController<? extends Activity> child) {
        Activity c = child.get();
        // Fails the test if the child has not called finish().
        assertTrue(c.isFinishing());
        // The child's own intent stands in for the request, and the result code and data are
        // whatever the child set before finishing.
        shadowOf((Activity) parent.get()).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        child.pause().stop().destroy();
        parent.restart().resume();
        // A condition that is already true just idles the main looper once, running what
        // onActivityResult and resume posted.
        waitUntil(() -> true);
    }

    /** The texts the view shows, depth first. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A GONE or INVISIBLE view adds nothing, and neither does anything inside it.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            // The loop condition also checks ViewGroup, so a plain view ends the loop straight
            // away and has no children.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> dialogTexts() {
        // Reads the newest dialog even if it has been dismissed; tests that need a fresh dialog
        // compare it with the previous one first.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(View list) {
        // Counts the adapter's items, not the rows laid out, so it works before the list is drawn.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Lays out the list and returns its row that shows the text. */
    private static View row(View list, String title) {
        // A zero spec is MeasureSpec.UNSPECIFIED, and the fixed 1000 by 4000 layout makes the
        // RecyclerView bind rows as children; only rows within that height can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            // A row matches when any visible text in it equals the title exactly, not as a
            // substring.
            if (texts(((ViewGroup) list).getChildAt(i)).contains(title)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        // The message lists every visible text in the list, to show which rows were there.
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    /** Hands a location fix to the screen's LocationCallback, as Play services would. */
    private static void fix(Activity screen, double latitude, double longitude) throws Exception {
        // Builds one fix; each call hands over one location only.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Tries the superclass's numbered nested classes $1, $2 and so on until one is a
        // LocationCallback; if none is, Class.forName fails with ClassNotFoundException.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(screen.getClass().getSuperclass().getName() + "$" + i);
            if (LocationCallback.class.isAssignableFrom(type)) {
                // Assumes the first declared constructor takes the enclosing screen as its only
                // argument, so the callback acts on that screen.
                Constructor<?> constructor = type.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                ((LocationCallback) constructor.newInstance(screen)).onLocationResult(LocationResult.create(Collections.singletonList(location)));
                return;
            }
        }
    }

    private ActivityController<Activity> toPayment() throws Exception {
        // Zone 1 from user() loads as "Sentrum"; paying before it shows would bring the no-zone
        // dialog instead.
        waitUntil(() -> text(order, R.id.zone_name).equals("Sentrum"));
        order.findViewById(R.id.pay_button).performClick();
        ActivityController<Activity> payment = open(main);
        // The payment list fills in the background, so the caller waits until it has rows before
        // clicking them.
        waitUntil(() -> count(payment.get().findViewById(R.id.payment_list)) > 0);
        return payment;
    }

    private static WebViewClient client(WebView web) {
        // Gives the client that the screen set on the WebView, so tests can call its callbacks as
        // the WebView would.
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void orderPicksZoneCarAndTimeAndOpensPayment() throws Exception {
        // Neither zone nor car is stored in prefs here, so both are picked through their lists.
        registerUser("41000001");
        addCar("Mine");
        start();
        order.findViewById(R.id.zone_choice_click_wrapper).performClick();
        ActivityController<Activity> zones = open(main);
        // "Sentrum" is chosen from other_list_view, where zones go when no location is known.
        row(zones.get().findViewById(R.id.other_list_view), "Sentrum").performClick();
        back(main, zones);
        assertEquals("Sentrum", text(order, R.id.zone_name));
        assertEquals("49 kr/h, max 2 h", text(order, R.id.zone_description));

        order.findViewById(R.id.car_view).findViewById(R.id.click_wrapper).performClick();
        ActivityController<Activity> cars = open(main);
        row(cars.get().findViewById(R.id.car_list), "Mine").performClick();
        back(main, cars);
        assertTrue(texts(order.findViewById(R.id.car_view)).containsAll(Arrays.asList("Mine", "AB12345")));

        // The picker offers the zone's 5 minutes to 2 hours and starts at 5 minutes.
        waitUntil(() -> texts(order).containsAll(Arrays.asList("5", "min", "1", "hour", "2", "hours", "Max 2 hours")));
        assertEquals("5m", text(order, R.id.tv_validity_time));
        // Moves the main looper's clock on by one second so that tasks delayed on it run before
        // the price is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> text(order, R.id.tv_price_text).equals("NOK 7,98"));
        assertTrue(order.findViewById(R.id.pay_button).isEnabled());
        View flip = order.findViewById(R.id.rl_ticket_time_validity);
        assertEquals(View.GONE, flip.findViewById(R.id.duration_view).getVisibility());
        // Tapping the validity row swaps expiry_view for duration_view.
        flip.findViewById(R.id.click_wrapper).performClick();
        assertEquals(View.VISIBLE, flip.findViewById(R.id.duration_view).getVisibility());
        assertEquals(View.GONE, flip.findViewById(R.id.expiry_view).getVisibility());

        // Dragging the picker to its fifth item, 1 hour.
        ViewGroup picker = order.findViewById(R.id.hs_picker_inner);
        // The width of the item at index 1 inside the picker's first child's first child counts as
        // one step, so four steps bring the fifth item, 1 hour, to the start: at 5 min, 1 hour, 2
        // hours this is offset 4 × width.
        picker.scrollTo(4 * ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(1).getWidth(), 0);
        // Lifting the finger ends the drag, so the picker settles on the item at the scroll
        // position and updates the validity text.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("1h 0m", text(order, R.id.tv_validity_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> text(order, R.id.tv_price_text).equals("NOK 52,90"));

        // The choice is kept: a new main screen shows the same zone and car.
        View again = launch(SideMenuActivity_.intent(app).get()).get().findViewById(R.id.fragment_content);
        assertTrue(texts(again).containsAll(Arrays.asList("Sentrum", "Mine")));

        order.findViewById(R.id.pay_button).performClick();
        ActivityController<Activity> payment = open(main);
        assertTrue(texts(payment.get().findViewById(R.id.rl_ticket_time_validity)).contains("1h 0m"));
    }

    @Test
    public void pickerReachesAMaximumOfSeveralDays() throws Exception {
        user("41000010", true, false);
        waitUntil(() -> texts(order).contains("Max 2 hours"));
        ((TimePickerView) order.findViewById(R.id.time_picker_layout)).bind(new TicketTypeDurationRestriction(5, 3 * 24 * 60), null);
        waitUntil(() -> texts(order).contains("Max 3 days"));
        View picker = order.findViewById(R.id.hs_picker_inner);
        // A very large offset carries the picker past every item; the test expects it on the last,
        // 4320 minutes, shown as "3d 0h".
        picker.scrollTo(Integer.MAX_VALUE / 2, 0);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("3d 0h", text(order, R.id.tv_validity_time));
    }

    @Test
    public void pickerStaysEmptyWhenTheServerDoesNotAnswer() throws Exception {
        user("41000011", true, false);
        // With the stub stopped, the new screen's loads find nothing answering on port 8089.
        stub.stop();
        View page = launch(SideMenuActivity_.intent(app).get()).get().findViewById(R.id.fragment_content);
        waitForLoads();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty_picker_view).getVisibility());
        // A new stub goes into the field, so stopHost after the test stops a running server.
        stub = BackendStub.start(8089);
    }

    @Test
    public void orderChecksShowTheirDialogs() throws Exception {
        start();
        // Not logged in, the car row asks for login instead of opening the car list.
        order.findViewById(R.id.car_view).findViewById(R.id.click_wrapper).performClick();
        waitUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("login") != null);
        order.findViewById(R.id.pay_button).performClick();
        assertTrue(dialogTexts().contains(app.getString(R.string.no_car_selected_title)));

        // Logged in, with the car chosen before but no zone.
        registerUser("41000002");
        // Only the car is stored, so the page shows "Mine" but has no zone, and pay brings the
        // no-ticket-type dialog.
        new Prefs_(app).edit().selectedCar().put(addCar("Mine").getCarId()).apply();
        app.setRoot(null);
        start();
        assertEquals("Mine", text(order, R.id.nickname));
        order.findViewById(R.id.pay_button).performClick();
        assertTrue(dialogTexts().contains(app.getString(R.string.no_tickettype_selected_title)));
    }

    @Test
    public void zoneListShowsNearbyZonesFiltersExplainsAndOpensMap() throws Exception {
        // Granted before the list starts, so the list can ask for location from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        ActivityController<TicketTypeListActivity_> zones = launch(TicketTypeListActivity_.intent(app).get());
        View nearby = zones.get().findViewById(R.id.nearby_list_view), other = zones.get().findViewById(R.id.other_list_view);
        // With no fix yet, all 4 zones are in other_list_view.
        assertEquals(0, count(nearby));
        assertEquals(4, count(other));

        // 25 m from the Bjørvika entrance sign: its zones are nearby; 35 m away nothing is.
        fix(zones.get(), 59.90773, 10.7545);
        row(nearby, "Sentrum");
        row(nearby, "Bjørvika garasje");
        // The two nearby zones leave other_list_view, dropping it from 4 to 2.
        assertEquals(2, count(other));
        fix(zones.get(), 59.90782, 10.7545);
        assertEquals(0, count(nearby));
        // This last fix is the position that the search checks and the map intent below expect.
        fix(zones.get(), 59.9075, 10.7545);

        ((TextView) zones.get().findViewById(R.id.search)).setText(" BJØR ");
        assertEquals(1, count(nearby));
        assertEquals(0, count(other));
        ((TextView) zones.get().findViewById(R.id.search)).setText("");

        ((ViewGroup) row(other, "Frogner")).getChildAt(2).performClick();
        assertTrue(dialogTexts().containsAll(Arrays.asList("Frogner", "Mon-Fri 09-17. Max 4 hours.")));
        assertFalse(zones.get().isFinishing());

        shadowOf(zones.get()).clickMenuItem(R.id.action_ticket_type_map);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity_.class.getName(), map.getComponent().getClassName());
        // The map gets the last fix, 59.9075, as the user's position.
        assertEquals(59.9075, ((LatLng) map.getParcelableExtra(MapActivity_.USER_POSITION_EXTRA)).latitude, 1e-9);
    }

    @Test
    public void mapFeatureClickPicksZoneForOrder() throws Exception {
        start();
        order.findViewById(R.id.zone_choice_click_wrapper).performClick();
        ActivityController<TicketTypeListActivity_> zones = open(main);
        shadowOf(zones.get()).clickMenuItem(R.id.action_ticket_type_map);
        ActivityController<MapActivity_> map = open(zones);
        // The map fragment has a view, so the map activity got through setup.
        assertNotNull(map.get().getSupportFragmentManager().findFragmentById(R.id.map).getView());

        HashMap<String, String> properties = new HashMap<>();
        // The clicked feature lists ticket types 1 and 4 as a JSON-style array, and the dialog
        // below shows those 2 zones.
        properties.put("tickettypeIds", "[1,4]");
        map.get().onFeatureClick(new GeoJsonFeature(null, "Bjørvika", properties, null));
        waitUntil(() -> true);
        View list = ((DialogFragment) map.get().getSupportFragmentManager().findFragmentByTag("map_ticket_types")).getDialog().findViewById(R.id.list);
        assertEquals(2, count(list));
        row(list, "Bjørvika garasje").performClick();
        // The pick travels back through both screens: the map returns it to the zone list, and the
        // zone list to main.
        back(zones, map);
        back(main, zones);
        assertEquals("Bjørvika garasje", text(order, R.id.zone_name));
    }

    @Test
    public void carListCreatesCarAndReturnsIt() throws Exception {
        registerUser("41000003");
        start();
        order.findViewById(R.id.car_view).findViewById(R.id.click_wrapper).performClick();
        ActivityController<Activity> cars = open(main);
        // The new user has no cars yet, so the list starts empty.
        assertEquals(0, count(cars.get().findViewById(R.id.car_list)));

        cars.get().findViewById(R.id.add_car).performClick();
        ActivityController<Activity> create = open(cars);
        ((TextView) create.get().findViewById(R.id.name_value)).setText("Work van");
        ((TextView) create.get().findViewById(R.id.number_value)).setText("EL98765");
        ((CheckBox) create.get().findViewById(R.id.isElectricCheckbox)).setChecked(true);
        // Saving posts the car and finishes the screen once the server answers, so the car is read
        // from the server before back().
        shadowOf(create.get()).clickMenuItem(R.id.action_save);
        waitUntil(() -> create.get().isFinishing());
        Car saved = api.call(Service::getCars).get(0);
        assertEquals("EL98765", saved.getRegistrationNumber());
        assertTrue(saved.isElectric());

        // The car list gets the new car's result, and the car shows in the list without a manual
        // reload.
        back(cars, create);
        row(cars.get().findViewById(R.id.car_list), "Work van").performClick();
        back(main, cars);
        assertEquals("Work van", text(order, R.id.nickname));
    }

    @Test
    public void paymentWithCardStoresTicketAndPosition() throws Exception {
        user("41000004", true, true);
        ActivityController<Activity> payment = toPayment();
        View screen = payment.get().findViewById(android.R.id.content);
        // The payment screen shows the default 5m duration, the registered card, the terminal row
        // and the expiry warning.
        assertTrue(texts(screen).containsAll(Arrays.asList("5m", CARD, TERMINAL, app.getString(R.string.card_will_expire))));

        screen.findViewById(R.id.remember_my_position_wrapper).performClick();
        // Tapping the position option asks for fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(payment.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not send the permission answer itself, so the test calls the handler
        // with request code 1 and a grant.
        payment.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.waiting_for_position), text(screen, R.id.remember_my_position_subtitle));
        // The subtitle goes from waiting to found only when a fix arrives through the screen's
        // LocationCallback.
        fix(payment.get(), 59.9127, 10.7430);
        assertEquals(app.getString(R.string.position_found), text(screen, R.id.remember_my_position_subtitle));

        row(screen.findViewById(R.id.payment_list), CARD).performClick();
        waitUntil(() -> payment.get().isFinishing());
        Ticket ticket = tickets().get(0);
        assertEquals(CARD, ticket.getPaymentMethod());
        // The saved positions are JSON in prefs, and the bought ticket's id must be in them.
        assertTrue(new Prefs_(app).parkingPositions().get().contains("\"ticketId\":" + ticket.getTicketId()));
        back(main, payment);
        // After a purchase, main switches its bottom navigation to active parkings.
        assertEquals(R.id.side_menu_active_parkings, ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void termsNotAcceptedAreAcceptedInDialogThenPurchaseGoesOn() throws Exception {
        user("41000005", false, false);
        ActivityController<Activity> payment = toPayment();
        // Saved so the wait can tell the terms dialog apart from any dialog shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        row(payment.get().findViewById(R.id.payment_list), TERMINAL).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains(app.getString(R.string.terms_updated)));
        Button ok = terms.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK stays disabled until the terms checkbox is ticked.
        assertFalse(ok.isEnabled());
        ((CheckBox) terms.findViewById(R.id.terms_checkbox)).setChecked(true);
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitUntil(() -> !terms.isShowing());
        Thread.sleep(500);

        // Once the terms are accepted, the same click goes on to the web terminal.
        row(payment.get().findViewById(R.id.payment_list), TERMINAL).performClick();
        assertEquals(WebTerminalActivity_.class, open(payment).get().getClass());
    }

    @Test
    public void webTerminalCancelOrFailureReturnsWithoutTicketAndSuccessBringsIt() throws Exception {
        user("41000006", true, false);
        ActivityController<Activity> payment = toPayment();
        View list = payment.get().findViewById(R.id.payment_list);
        row(list, TERMINAL).performClick();
        ActivityController<Activity> terminal = open(payment);
        WebView web = terminal.get().findViewById(R.id.external_payment_web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // The terminal page's URL carries the payment in its p parameter.
        assertTrue(page.contains("/pages/terminal?p="));
        assertEquals(View.VISIBLE, terminal.get().findViewById(R.id.progress_overlay).getVisibility());
        // The overlay hides only when the page reports finished.
        client(web).onPageFinished(web, page);
        assertEquals(View.GONE, terminal.get().findViewById(R.id.progress_overlay).getVisibility());
        // The cancel URL is handled by the app instead of being loaded, and the terminal finishes
        // without a ticket.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "tp://paymentcancel"));
        back(payment, terminal);
        assertFalse(payment.get().isFinishing());
        assertTrue(tickets().isEmpty());

        // The terminal comes back with a payment that did not go through.
        waitUntil(() -> count(list) > 0);
        row(list, TERMINAL).performClick();
        ActivityController<Activity> failed = open(payment);
        // The failed result is made from the purchase the screen passed in, so it keeps that
        // attempt's fields.
        PurchaseResult refused = (PurchaseResult) failed.get().getIntent().getSerializableExtra("purchaseResult");
        refused.setResult("FAILED");
        refused.setResultMessage("Payment refused");
        // Sets the result as the terminal would on a refused payment.
        failed.get().setResult(Activity.RESULT_OK, new Intent().putExtra(WebTerminalActivity.EXTRA_PURCHASE_RESULT, refused));
        failed.get().finish();
        back(payment, failed);
        // A refused payment shows its message as a toast and leaves the payment screen open with
        // progress hidden.
        assertEquals("Payment refused", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, payment.get().findViewById(R.id.progress_view).getVisibility());
        assertFalse(payment.get().isFinishing());

        waitUntil(() -> count(list) > 0);
        row(list, TERMINAL).performClick();
        ActivityController<Activity> again = open(payment);
        WebView web2 = again.get().findViewById(R.id.external_payment_web_view);
        // "&pay=1" pays on the stub's page; the redirect target that browse returns is handed to
        // the client as the WebView would, and the client is expected to take it over.
        assertTrue(client(web2).shouldOverrideUrlLoading(web2, browse(shadowOf(web2).getLastLoadedUrl() + "&pay=1", null)));
        back(payment, again);
        waitUntil(() -> payment.get().isFinishing());
        // A successful payment finishes the payment screen with RESULT_OK, and the server's only
        // ticket was paid through the terminal.
        assertEquals(Activity.RESULT_OK, shadowOf(payment.get()).getResultCode());
        assertEquals(TERMINAL, tickets().get(0).getPaymentMethod());
    }

    @Test
    public void retryAfterPaidTerminalReusesClientAttempt() throws Exception {
        user("41000007", true, true);
        ActivityController<Activity> payment = toPayment();
        View list = payment.get().findViewById(R.id.payment_list);
        // Paid in the terminal, but Back was pressed before its success page came.
        row(list, TERMINAL).performClick();
        ActivityController<Activity> terminal = open(payment);
        // The payment goes through on the server, but the terminal never sees its success page.
        browse(shadowOf((WebView) terminal.get().findViewById(R.id.external_payment_web_view)).getLastLoadedUrl() + "&pay=1", null);
        // Back leaves the terminal without a result, so the payment screen learns nothing about
        // the paid attempt.
        terminal.get().onBackPressed();
        back(payment, terminal);
        waitUntil(() -> count(list) > 0);

        // The retry finds the attempt paid and fetches its ticket instead of buying another.
        row(list, CARD).performClick();
        waitUntil(() -> payment.get().isFinishing());
        // Only one ticket exists, and its method is still the terminal's, not the card that was
        // clicked.
        assertEquals(1, tickets().size());
        assertEquals(TERMINAL, tickets().get(0).getPaymentMethod());
    }

    @Test
    public void addCardStoresCardAndNickname() throws Exception {
        user("41000008", true, false);
        ActivityController<Activity> payment = toPayment();
        payment.get().findViewById(R.id.add_new_credit_card).performClick();
        ActivityController<Activity> add = open(payment);
        WebView web = add.get().findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // The add-card screen loads the server's setup URL itself.
        assertEquals(api.call(Service::getRecurseSetup).getUrl(), page);

        // The form's redirect target is reported as a loaded resource, as the page would load it,
        // and the screen moves on to naming the card.
        client(web).onLoadResource(web, browse(page, "number=4111111111119999&expiry=12/39"));
        waitUntil(() -> add.get().findViewById(R.id.edit_creditcard_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, web.getVisibility());
        TextView nickname = add.get().findViewById(R.id.edit_creditcard_nick_text);
        // A nickname of only spaces is rejected, and the screen stays open.
        nickname.setText("  ");
        add.get().findViewById(R.id.edit_creditcard_button).performClick();
        assertFalse(add.get().isFinishing());
        nickname.setText("Work card");
        add.get().findViewById(R.id.edit_creditcard_button).performClick();
        waitUntil(() -> add.get().isFinishing());
        CreditCard card = api.call(Service::getCreditCards).get(0);
        assertEquals("Work card", card.getNickname());
        // The result carries the server's id for the new card; the default 0 shows up as a
        // mismatch if the extra is missing.
        assertEquals(card.getCardId(), shadowOf(add.get()).getResultIntent().getIntExtra(CreateCreditCardActivity.EXTRA_CREDIT_CARD_ID, 0));
        back(payment, add);
        // The payment list reloads after the result and shows the new card by its nickname.
        waitUntil(() -> texts(payment.get().findViewById(R.id.payment_list)).contains("Work card"));
    }

    @Test
    public void addCardCancelsAndBackAsksFirst() throws Exception {
        registerUser("41000009");
        start();
        ActivityController<CreateCreditCardActivity_> add = launch(CreateCreditCardActivity_.intent(app).get());
        add.get().onBackPressed();
        // Back asks for confirmation first, and the negative button keeps the screen open.
        assertTrue(dialogTexts().contains(app.getString(R.string.cancel_adding_creditcard)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(add.get().isFinishing());
        add.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> add.get().isFinishing());

        ActivityController<CreateCreditCardActivity_> cancel = launch(CreateCreditCardActivity_.intent(app).get());
        WebView web = cancel.get().findViewById(R.id.web_view);
        // The setup-cancel URL closes the screen at once with RESULT_CANCELED, without asking.
        client(web).onLoadResource(web, "tp://setupcancel");
        assertTrue(cancel.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel.get()).getResultCode());
    }
}
