/*
 * Sets up the app's two notification channels and gives a NotificationCompat builder preset with
 * the app's colour, icon, public lock-screen visibility and a tap action that opens the app. On
 * Android O and later a channel ID must exist before notifications posted to it are shown, so
 * createNotificationChannels must run before with() is used there. with() only records the ID.
 * MyFirebaseMessagingService builds its ticket-expiry notification through with().
 */
package no.syrorix.skanpark.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.app.MyApplication;

public class MyNotificationBuilder {

    public static final String CHANNEL_ID_DEFAULT          = "channel_id_default";
    public static final String CHANNEL_ID_EXPIRING_TICKETS = "channel_id_expiring_tickets";

    public static void createNotificationChannels(Context context) {
        // NotificationChannel exists only from API 26, so older devices skip channel setup. There,
        // the builder ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, CHANNEL_ID_DEFAULT,          R.string.default_channel);
            createChannel(context, CHANNEL_ID_EXPIRING_TICKETS, R.string.channel_name_ticket_expiry_notification);
        }
    }

    /**
     * This method has no version check of its own, so callers must only call it on API 26 and
     * later. Creating a channel again with an existing ID does not add a second channel.
     */
    public static void createChannel(Context context, String channelId, int nameResId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence name = context.getString(nameResId);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.enableLights(true);
        channel.setLightColor(ContextCompat.getColor(context, R.color.color_primary));
        notificationManager.createNotificationChannel(channel);
    }

    public static NotificationCompat.Builder with(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.color_accent))
                .setSmallIcon(R.drawable.ic_notification_black_24dp)
                .setContentIntent(MyApplication.getOpenAppPendingIntent(context))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }
}
