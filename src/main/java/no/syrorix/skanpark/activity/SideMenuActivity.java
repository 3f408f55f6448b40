/*
 * Hosts the main screen, where a bottom navigation bar swaps four fragments into fragment_content.
 * init checks Play Services, fetches a push token if none is stored and wires the toolbar and the
 * bar. It then opens the active-parkings page if any loaded ticket is active, and the automat page
 * otherwise. lastSelection tracks the page being shown, so changePage skips a repeat, and Back
 * returns to the automat page before leaving. A successful payment queues the active-parkings
 * page, which onResume opens.
 */
package no.syrorix.skanpark.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.dialog.DialogFactory;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.fragment.ActiveParkingFragment_;
import no.syrorix.skanpark.fragment.OrderFragment_;
import no.syrorix.skanpark.fragment.ReceiptsFragment_;
import no.syrorix.skanpark.fragment.SettingsFragment_;
import no.syrorix.skanpark.gcm.GcmUtil;
import no.syrorix.skanpark.interfaces.OnCustomDialogClick;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.network.API;

public class SideMenuActivity extends AppActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Request codes for starting the payment and ringtone screens for a result.
     */
    public static final int REQUEST_PAYMENT_ACTIVITY = 1;
    public static final int REQUEST_RINGTONE_ACTIVITY = 2;
    /**
     * 0 means nothing is queued; onPaymentFinished sets it, and onResume applies it and clears it.
     */
    protected int newSelection = 0;
    protected API api;
    protected BottomNavigationView bottomNav;
    protected Toolbar toolbar;
    /**
     * Id of the page now shown; it starts at 0, which matches no resource id, so the first
     * changePage call always goes through.
     */
    protected int lastSelection;

    protected void init() {
        GcmUtil.checkPlayServices(this);
        updatePushToken();

        setSupportActionBar(toolbar);
        bottomNav.setOnNavigationItemSelectedListener(this);

        // The automat page is the default and is kept when no root is loaded or no ticket is
        // active.
        int menuItem = R.id.side_menu_automat;
        try {
            // When the root is not loaded, getRoot throws RootNotLoadedException, and the empty
            // catch leaves the default page in place.
            List<Ticket> tickets = app.getRoot().getTickets();

            // The loop does not stop early, but the result is the same: one active ticket is
            // enough, so [inactive, active] opens active parkings.
            for (Ticket ticket : tickets) {
                if (ticket.isActive()) {
                    menuItem = R.id.side_menu_active_parkings;
                }
            }

        } catch (RootNotLoadedException e) {

        }

        changePage(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies a page queued while another screen was on top, then resets the flag so later
        // resumes don't switch again.
        if (newSelection != 0) {
            changePage(newSelection);
            newSelection = 0;
        }
    }

    protected void updatePushToken() {
        // A token is fetched only when the stored one is null or empty; it is saved when the async
        // task succeeds, and a failure leaves it empty so the next init tries again.
        if (TextUtils.isEmpty(prefs.gcmRegistrationId().get())) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    Log.i("updatePushToken(): GCM", token);
                    prefs.edit().gcmRegistrationId().put(token).apply();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves only from the automat page; from any other page it returns to automat first.
        if (lastSelection == R.id.side_menu_automat) {
            super.onBackPressed();
        } else {
            changePage(R.id.side_menu_automat);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Defers the switch to a later pass of the main thread's queue instead of running it
        // inside the selection callback; returning true lets the bar show the item as selected.
        new Handler().post(() -> changePage(item.getItemId()));

        return true;
    }

    public void changePage(int menuItem) {
        // Selecting the page already shown does nothing, which also stops a repeated switch when
        // setSelectedItemId reports the selection.
        if (menuItem != lastSelection) {
            // Keeps the bar's highlight in sync when the page is changed from code, such as Back,
            // logout or init.
            bottomNav.setSelectedItemId(menuItem);

            try {
                MenuItem item = bottomNav.getMenu().findItem(menuItem);
                // The active-parkings page takes its title from a string resource; every other
                // page uses its menu item's title.
                if (item.getItemId() == R.id.side_menu_active_parkings) {
                    getSupportActionBar().setTitle(R.string.active_parkings);
                } else {
                    getSupportActionBar().setTitle(item.getTitle());
                }

                // commitAllowingStateLoss lets the switch go ahead even after the activity state
                // has been saved.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.fragment_content, getFragmentByMenuItem(menuItem))
                        .commitAllowingStateLoss();

                // Updated only after the commit, so when an IllegalStateException is caught
                // lastSelection keeps the old page and a later call with the same id tries again.
                lastSelection = menuItem;

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new fragment on every call; any id not listed falls back to the order page.
     */
    private Fragment getFragmentByMenuItem(int menuItem) {
        switch (menuItem) {
            case R.id.side_menu_active_parkings:
                return ActiveParkingFragment_.builder().build();
            case R.id.side_menu_automat:
                return OrderFragment_.builder().build();
            case R.id.side_menu_receipts:
                return ReceiptsFragment_.builder().build();
            case R.id.side_menu_settings:
                return SettingsFragment_.builder().build();
            default:
                return OrderFragment_.builder().build();
        }
    }

    /**
     * When the flag is set, a yes/no dialog is shown and only Yes logs out; No does nothing.
     */
    public void onLogoutClick(boolean displayConfirmAlert) {
        if (displayConfirmAlert) {
            DialogFactory.getDialog(SideMenuActivity.this, new OnCustomDialogClick() {
                @Override
                public void onPositiveButtonClick() {
                    onLogoutConfirmed();
                }

                @Override
                public void onNegativeButtonClick() {

                }
            }, getString(R.string.confirm_logout_title), getString(R.string.confirm_logout), getString(R.string.yes), getString(R.string.no)).show();
        } else {
            onLogoutConfirmed();
        }
    }

    private void onLogoutConfirmed() {
        // Drops the loaded root and blanks the stored username and password, then goes to the
        // automat page, which has no effect if that page is already shown.
        app.setRoot(null);
        prefs.edit()
                .username().put("")
                .password().put("")
                .apply();

        changePage(R.id.side_menu_automat);
    }

    protected
    void onPaymentFinished(int resultCode) {
        // Only a successful payment queues the active-parkings page; the switch happens in the
        // next onResume.
        if (resultCode == RESULT_OK)
            newSelection = R.id.side_menu_active_parkings;
    }

    protected void onNotificationToneResult(final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            final Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker gives a null URI when no sound is chosen, and in that case the stored
            // sound is left unchanged.
            if (ringtone != null) {
                prefs.edit().notificationSound().put(ringtone.toString()).apply();
            }
        }
    }
}
