/*
 * Checks whether Play services are usable on this device for the given activity.
 */
package no.syrorix.skanpark.gcm;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GcmUtil {

    /**
     * The request code passed to the error dialog. The result of the user's fix arrives in the
     * activity's onActivityResult with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True when Play services are available; otherwise shows Google's dialog if the user can fix it.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            // Returns false even when a dialog is shown, so the caller must check again after the
            // user has acted.
            return false;
        }
        return true;
    }
}
