package no.syrorix.skanpark.app;

import android.app.PendingIntent;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import no.syrorix.skanpark.activity.SideMenuActivity_;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.RootResource;
import no.syrorix.skanpark.util.MyNotificationBuilder;

/**
 * Application object that holds the loaded root resource for the process.
 */
public class MyApplication extends MultiDexApplication {
    static {
        // Runs once when the class loads, before any activity inflates vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private RootResource root;

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels are created at startup, so notifications can be posted at any later point.
        MyNotificationBuilder.createNotificationChannels(this);

    }

    public static PendingIntent getOpenAppPendingIntent(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // update its extras.
        return PendingIntent.getActivity(context, 0, SideMenuActivity_.intent(context).get(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get the root resource.
     *
     * @return the root resource.
     * @throws RootNotLoadedException if the root has not been set.
     */
    public RootResource getRoot() throws RootNotLoadedException {
        // Stays null until setRoot is called. Callers must handle the exception.
        if (root != null) {
            return root;
        }
        throw new RootNotLoadedException();
    }

    /**
     * Set the updated root resource.
     *
     * @param root the root to set.
     */
    public void setRoot(RootResource root) {
        this.root = root;
    }
}
