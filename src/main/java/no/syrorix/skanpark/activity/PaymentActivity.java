/*
 * Lets the user pay for a parking ticket. It loads the payment methods allowed for the chosen
 * ticket type, builds a purchase from the car, start time and duration passed in as extras, and
 * sends it when a method is tapped. A purchase either settles at once or hands off to
 * WebTerminalActivity, whose result onExternalPaymentResult stores and the next onResume
 * processes. Success fetches the ticket, adds it to the loaded root, optionally saves the phone's
 * position under the ticket id, and finishes with RESULT_OK. The isReadyForPurchase flag and the
 * remembered oldPurchaseSetup are shared by the background tasks and the UI callbacks; they drop
 * double taps and let a retry reuse the first attempt.
 */
package no.syrorix.skanpark.activity;

import static no.syrorix.skanpark.util.Time.MINUTES_IN_A_DAY;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.adapter.PaymentMethodAdapter;
import no.syrorix.skanpark.dialog.DialogFactory;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.AcceptedTerms;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.ClientAttempt;
import no.syrorix.skanpark.model.ParkingPosition;
import no.syrorix.skanpark.model.PaymentMethod;
import no.syrorix.skanpark.model.PurchaseResult;
import no.syrorix.skanpark.model.PurchaseSetup;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketType;
import no.syrorix.skanpark.network.API;
import no.syrorix.skanpark.network.ServerPathUtility;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.util.FormatTools;
import no.syrorix.skanpark.util.OrderUtility;
import no.syrorix.skanpark.view.DurationExpiryView;

@EActivity(R.layout.activity_payment_layout)
public class PaymentActivity extends AppActivity {

    /**
     * Request codes for the activity results and the permission prompt; 0 and 2 must match the
     * cases that route onActivityResult to onCreditCardAdded and onExternalPaymentResult.
     */
    private static final int REQUEST_CREATE_CREDIT_CARD = 0;
    private static final int PERMISSION_REQUEST_LOCATION = 1;
    private static final int REQUEST_EXTERNAL_PAYMENT = 2;

    /**
     * Created only once location permission is granted, so it is null before that.
     */
    FusedLocationProviderClient locationClient;

    @Extra
    protected Car car;
    @Extra
    protected TicketType ticketType;
    /**
     * Parking duration, passed to formatMinutesCompact and to the expiry calculations; zero or
     * less skips the expiry display in init.
     */
    @Extra
    protected int parkingTimeTo;
    /**
     * Start time; init floors it before any purchase reads it, so the expiry shown and the times
     * sent to the server come from the same floored value.
     */
    @Extra
    protected long parkingFromTime;

    @Bean
    protected PaymentMethodAdapter paymentMethodAdapter;

    @ViewById(R.id.payment_list)
    protected RecyclerView paymentMethodList;
    @ViewById(R.id.rl_ticket_time_validity)
    protected DurationExpiryView durationExpiryView;
    @ViewById(R.id.progress_view)
    protected ProgressOverlayView progressView;
    @ViewById(R.id.remember_my_position)
    protected CheckBox rememberPositionCheckbox;
    @ViewById(R.id.remember_my_position_subtitle)
    protected TextView rememberPositionSubtitle;

    /**
     * Setup of the first purchase attempt made here, never cleared in this class; a later tap asks
     * the server about its client attempt before buying again.
     */
    private PurchaseSetup oldPurchaseSetup;
    /**
     * False until the payment methods have loaded and again while a purchase task runs, so list
     * taps are ignored at those times.
     */
    private boolean isReadyForPurchase;
    /**
     * Result handed back by the web terminal: set in onExternalPaymentResult, then consumed and
     * cleared in onResume through checkPaymentResultAndFetchTickets.
     */
    private PurchaseResult purchaseResult;
    /**
     * Single location fix from the fused provider; it is null until the fix arrives or after
     * permission is denied, and then no position is stored.
     */
    private LatLng lastLatLng;

    @AfterViews
    protected void init() {
        // The overlay stays visible until the payment-method load started in onResume hides it.
        progressView.setVisibility(View.VISIBLE);

        // The field itself is overwritten, so every later read (expiry text, purchase setup) uses
        // the floored start.
        parkingFromTime = FormatTools.getFlooredParkingTime(parkingFromTime);

        // Set time to park and time expiry
        if (ticketType != null && parkingTimeTo > 0) {
            String expirationTime = FormatTools.getExpirationTimeFromDate(parkingFromTime, parkingTimeTo);
            durationExpiryView.setDurationExpiryText(expirationTime, FormatTools.formatMinutesCompact(this, parkingTimeTo, MINUTES_IN_A_DAY));
        }

        paymentMethodList.setNestedScrollingEnabled(false);
        paymentMethodList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        paymentMethodList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        paymentMethodList.setAdapter(paymentMethodAdapter);
        // Taps go straight to startPayment, which ignores them until isReadyForPurchase is set.
        paymentMethodAdapter.setOnItemClickListener((position, view, paymentMethod) -> startPayment(paymentMethod));

        // Checking asks for location permission or uses it, then requests one position fix;
        // unchecking only resets the subtitle, and storeParkingPosition skips saving while the box
        // is unchecked.
        rememberPositionCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                requestFineLocationPermission();
            } else {
                rememberPositionSubtitle.setText(R.string.remember_my_position_subtitle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume when returning from the web terminal, so a stored
        // result is processed here instead of the payment methods being reloaded.
        if (purchaseResult != null) {
            // Usually from WebTerminalActivity. Out of a task, a failed result is shown here.
            try {
                checkPaymentResultAndFetchTickets(purchaseResult);
            } catch (RuntimeException e) {
                // This call runs outside a BackgroundLoader, and the purchase task left the
                // overlay showing, so it is hidden by hand.
                progressView.hide();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Runs on first start and after any return without a stored result, such as a
            // cancelled web terminal or the credit-card screen, refreshing the list.
            fetchPaymentMethods();
        }
    }

    @Click(R.id.add_new_credit_card)
    protected void onNewCreditCardClick() {
        CreateCreditCardActivity_.intent(this).startForResult(REQUEST_CREATE_CREDIT_CARD);
    }

    @OnActivityResult(REQUEST_CREATE_CREDIT_CARD)
    protected void onCreditCardAdded(int resultCode, @OnActivityResult.Extra(CreateCreditCardActivity.EXTRA_CREDIT_CARD_ID) int creditCardId) {
        // A successful return does nothing here; the onResume that follows reloads the payment
        // methods. The returned card id is not used.
        if (resultCode != RESULT_OK) {
            DialogFactory.getDialog(this, null, getString(R.string.no_creditcard_error_title), getString(R.string.no_creditcard_error_message),
                    getString(R.string.ok), null).show();
        }
    }

    // Clicking on item in list
    private void startPayment(final PaymentMethod paymentMethod) {
        // Ignores taps before the method list has loaded or while a purchase is in flight.
        if (!isReadyForPurchase) {
            return;
        }
        // Stops if the order is incomplete; OrderUtility decides what is checked and reported.
        if (!OrderUtility.isOrderPrepared(this, car, ticketType, parkingTimeTo)) {
            return;
        }
        // Cleared before the task starts and set back only in onLoadEnd, so a second tap during
        // the purchase is dropped.
        isReadyForPurchase = false;

        new BackgroundLoader<>(this, new SimpleBackgroundTask<Void>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public Void onLoadExecute() throws Exception {
                // Built on each tap from the floored start and duration. When an earlier attempt
                // exists, only its payment method is taken, and the earlier times and client
                // attempt are reused.
                PurchaseSetup purchaseSetup = new PurchaseSetup(
                        car.getCarId(),
                        FormatTools.convertToW3CFormat(parkingFromTime),
                        FormatTools.getExpirationDateW3C(parkingFromTime, parkingTimeTo),
                        false,
                        ticketType.getTicketTypeId(),
                        paymentMethod.getPaymentRest());

                // A previous purchase attempt exists; check it before trying again with the same setup.
                if (oldPurchaseSetup != null) {
                    // Use the newly chosen payment method.
                    oldPurchaseSetup.setPaymentMethodRest(purchaseSetup.getPaymentMethodRest());

                    // If the previous attempt already succeeded, fetch its ticket.
                    ClientAttempt clientAttempt = null;
                    try {
                        // A failed lookup is swallowed and leaves clientAttempt null, which leads
                        // to buying again with the old setup.
                        clientAttempt = api.call(service -> service.getClientAttempt(oldPurchaseSetup.getClientAttemptId()));
                    } catch (RestServiceException ignored) {
                    }

                    if (clientAttempt != null) {
                        // Only SUCCESS fetches the existing ticket; any other status resubmits the
                        // old setup.
                        if (clientAttempt.getStatus().equals(ClientAttempt.Status.SUCCESS)) {
                            fetchAndStoreTicket(clientAttempt.getTicketId());
                        } else {
                            // No success yet, so try again.
                            doPurchase(oldPurchaseSetup);
                        }
                    } else { // No client attempt found.
                        doPurchase(oldPurchaseSetup);
                    }
                } else {
                    // Remembered before the request, so if doPurchase throws, the next tap checks
                    // this attempt first.
                    oldPurchaseSetup = purchaseSetup;

                    doPurchase(purchaseSetup);
                }
                return null;
            }

            private void doPurchase(PurchaseSetup purchaseSetup) throws RestServiceException {
                // The header is set inside the call, so this request goes out with the version-2
                // JSON media type.
                PurchaseResult purchaseResult = api.call(service -> {
                    service.setHeader("Content-Type", API.MEDIA_TYPE_JSON_VERSION_2);
                    return service.doPurchase(purchaseSetup);
                });

                String webTerminalUrl = purchaseResult.getWebTerminalUrl();
                // An empty URL, or one equal to the web terminal's success URL, means the payment
                // needs no terminal and the result is checked directly.
                if (!TextUtils.isEmpty(webTerminalUrl) && !webTerminalUrl.equalsIgnoreCase(WebTerminalActivity.SUCCESS_URL)) {
                    // Payment has to be completed in the web terminal
                    runOnUiThread(() -> {
                        // Posted to the UI thread because doPurchase runs on the loader's
                        // background thread; the terminal's answer returns through
                        // onExternalPaymentResult.
                        WebTerminalActivity_.intent(PaymentActivity.this).purchaseResult(purchaseResult).startForResult(REQUEST_EXTERNAL_PAYMENT);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    });
                } else {
                    // No web terminal needed
                    checkPaymentResultAndFetchTickets(purchaseResult);
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                // Re-enables taps after success or failure. The overlay is not hidden here, so on
                // the web-terminal path it stays up until onResume handles the result.
                isReadyForPurchase = true;
            }

            @Override
            public void onLoadError(Context context, Exception exception) {
                super.onLoadError(context, exception);
                // Skips hiding when the activity is already closing.
                if (!isFinishing()) {
                    progressView.hide();
                }
            }
        }).start();
    }

    private void checkPaymentResultAndFetchTickets(PurchaseResult purchaseResult) {
        // Cleared first, so a stored result is handled only once, even when this method throws.
        this.purchaseResult = null;

        String result = purchaseResult.getResult();

        // Any result other than SUCCESS throws. Inside the purchase task, that sends the task to
        // onLoadError; onResume catches it.
        if (API.PURCHASE_RESULT_SUCCESS.equals(result)) {
            // Continue to get ticket
            fetchAndStoreTicket(purchaseResult.getTicketId());
        } else if (API.PURCHASE_RESULT_TERMS_NOT_ACCEPTED.equals(result)) {
            requireNewTermsAccept();
            // Throws after posting the dialog so the caller's error path runs; this exception
            // carries no message.
            throw new RuntimeException();
        } else {
            throw new RuntimeException(purchaseResult.getResultMessage());
        }
    }

    private void fetchPaymentMethods() {
        new BackgroundLoader<>(this, new SimpleBackgroundTask<List<PaymentMethod>>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public List<PaymentMethod> onLoadExecute() throws Exception {
                // Without a ticket type every payment method is requested; with one, the request
                // is filtered by that ticket type's id.
                return ticketType == null ? api.call(Service::getPaymentMethods) : api.call(service -> service.getPaymentMethods(ticketType.getTicketTypeId()));
            }

            @Override
            public void onLoadSuccess(List<PaymentMethod> paymentMethods) {
                super.onLoadSuccess(paymentMethods);
                // Clears before adding, so repeated loads from onResume don't duplicate rows.
                paymentMethodAdapter.clear();
                paymentMethodAdapter.addAll(paymentMethods);
                // Only a successful load enables purchasing; after a failed first load, taps stay
                // ignored until a later load succeeds.
                isReadyForPurchase = true;
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                progressView.hide();
            }
        }).start();
    }

    private void fetchAndStoreTicket(final int ticketId) {
        // Saves the position under the ticket id before the ticket request, so it is kept even if
        // fetching the ticket fails.
        storeParkingPosition(ticketId);

        new BackgroundLoader<>(this, new SimpleBackgroundTask<Ticket>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public Ticket onLoadExecute() throws Exception {
                return api.call(service -> service.getTicket(ticketId));
            }

            @Override
            public void onLoadSuccess(Ticket result) {
                super.onLoadSuccess(result);

                if (result != null) {
                    try {
                        // Adds to the in-memory ticket list only. If the root isn't loaded, the
                        // ticket is skipped, but the activity still finishes with RESULT_OK.
                        app.getRoot().getTickets().add(result);
                    } catch (RootNotLoadedException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on any successful load, including a null ticket.
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                if (!isFinishing()) {
                    progressView.hide();
                }
            }
        }).start();
    }

    private void storeParkingPosition(int ticketId) {
        // Needs the checkbox still checked and a received fix; otherwise nothing is written.
        if (!rememberPositionCheckbox.isChecked() || lastLatLng == null) {
            return;
        }

        // Positions are stored as a JSON list in preferences, newest first; a value that parses to
        // null starts a new list.
        List<ParkingPosition> parkingPositions = GsonSingleton.getInstance().fromJson(prefs.parkingPositions().get(), ParkingPosition.getListTypeToken());
        if (parkingPositions != null) {
            // Keep at most 10 earlier positions
            if (parkingPositions.size() > 10) {
                // Example: 12 stored positions are cut to the first 10, then the new one is
                // prepended and 11 are saved.
                parkingPositions = parkingPositions.subList(0, 10);
            }
        } else {
            parkingPositions = new ArrayList<>();
        }
        parkingPositions.add(0, new ParkingPosition(ticketId, lastLatLng));

        prefs.edit().parkingPositions().put(GsonSingleton.getInstance().toJson(parkingPositions, ParkingPosition.getListTypeToken())).apply();
    }

    @UiThread
    protected void requireNewTermsAccept() {
        // Runs on the UI thread because it is reached from the purchase task's background thread.
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.terms_updated)
            .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
            .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                // Accepting only informs the server; the purchase is not retried here, so the user
                // must tap a payment method again.
                acceptNewTerms();
            }).create();

        View view = LayoutInflater.from(this).inflate(R.layout.terms_updated_dialog_layout, null);
        dialog.setView(view);

        TextView termsTextView = view.findViewById(R.id.tv_terms);
        termsTextView.setText(Html.fromHtml(String.format(getString(R.string.registration_terms), ServerPathUtility.getTermsURL(this))));
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView privacyTextView = view.findViewById(R.id.privacy_policy);
        privacyTextView.setText(Html.fromHtml(String.format(getString(R.string.privacy_policy_text), ServerPathUtility.getPrivacyPolicyURL(this))));
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.show();

        // The positive button exists only after show(), so it is disabled here and enabled only
        // while the terms checkbox is checked.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        CheckBox termsAcceptCheckBox = dialog.findViewById(R.id.terms_checkbox);
        termsAcceptCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            button.setEnabled(isChecked);
        });
    }

    @UiThread
    protected void acceptNewTerms() {
        // Accept new terms on server
        acceptNewTermsStart();
    }

    @Background
    protected void acceptNewTermsStart() {
        try {
            // A failed request is dropped silently, and nothing is shown to the user.
            api.callVoid(service -> service.postAcceptTerms(new AcceptedTerms()));
        } catch (RestServiceException ignored) {
        }
    }

    @Click(R.id.remember_my_position_wrapper)
    protected void onCheckBoxWrapperClick() {
        // Lets the whole row toggle the checkbox, which fires the same listener as a direct tap.
        rememberPositionCheckbox.toggle();
    }

    void requestFineLocationPermission() {
        // When permission is already granted, the location request starts at once; otherwise the
        // answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onFineLocationPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Only the first entry is checked because a single permission was requested; an empty
            // array, as from a cancelled prompt, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onFineLocationPermissionGranted();
            } else {
                onFineLocationPermissionDenied();
            }
        }
    }

    @SuppressLint("MissingPermission") // Only called once the location permission has been granted
    private void onFineLocationPermissionGranted() {
        rememberPositionSubtitle.setText(R.string.waiting_for_position);
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation gives the most recent location in the delivered batch.
                lastLatLng = new LatLng(
                        locationResult.getLastLocation().getLatitude(),
                        locationResult.getLastLocation().getLongitude());
                rememberPositionSubtitle.setText(R.string.position_found);
            }
        };
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // One update is requested, so lastLatLng holds the first fix delivered.
        LocationRequest request = LocationRequest.create().setNumUpdates(1);
        locationClient.requestLocationUpdates(request, locationCallback, null);
    }

    private void onFineLocationPermissionDenied() {
        // Unchecking in code also fires the checkbox listener's else branch, which sets the same
        // subtitle.
        rememberPositionCheckbox.setChecked(false);
        rememberPositionSubtitle.setText(R.string.remember_my_position_subtitle);
        lastLatLng = null;
    }

    @OnActivityResult(REQUEST_EXTERNAL_PAYMENT)
    protected void onExternalPaymentResult(int resultCode, @OnActivityResult.Extra(WebTerminalActivity.EXTRA_PURCHASE_RESULT) PurchaseResult purchaseResult) {
        // Any non-OK result clears the stored result, so onResume reloads the payment methods
        // instead.
        if (resultCode == RESULT_OK) {
            this.purchaseResult = purchaseResult;
        } else {
            this.purchaseResult = null;
        }
    }
}
