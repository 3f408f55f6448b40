package no.syrorix.skanpark.service;

import android.app.Notification;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import no.syrorix.skanpark.model.PushToken;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.util.MyNotificationBuilder;

/**
 * A service that is called by GCM everytime it has something new
 * to tell the app.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Commands.
	 */
	public static final String COMMAND_TICKET_EXPIRING = "ticket_expiring";


	@Override
	public void onNewToken(String token){
		super.onNewToken(token);
		Log.i("onNewToken(): GCM", token);

		// persist the registration ID on this device
		new Prefs_(this).edit().gcmRegistrationId().put(token).apply();

		// send the registration ID to the server
		try {
			// The token is saved locally first, so it is kept even if this upload throws. Failures
			// are only logged.
			API_ .getInstance_(this).call(service -> service.putPushToken(new PushToken(token)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		final Map<String, String> data = message.getData();
		Log.d("onMessageReceived() GCM", "data: " + data.toString());

		// check the message type
		final Notification notification = getNotification(data);

		if(notification != null)
		{
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
			// The fixed id 0 makes each new notification replace the previous one instead of
			// stacking.
			notificationManagerCompat.notify(0, notification);
		}
	}

	// --------------------------------------------------------------------------------------------
	// Build notifications

	private Notification getNotification(final Map<String, String> data) {
		// Only ticket_expiring builds a notification. Any other cmd value, or none, returns null,
		// and nothing is shown.
		if (data.get("cmd") == null) {
			return null;
		}
		switch (data.get("cmd")) {
			case COMMAND_TICKET_EXPIRING:
				// On Android 8.0 and above, this channel must already exist or the notification is
				// not displayed. The title and message come straight from the message data.
				return MyNotificationBuilder.with(this, MyNotificationBuilder.CHANNEL_ID_EXPIRING_TICKETS)
						.setContentTitle(data.get("title"))
						.setContentText(data.get("message"))
						.setAutoCancel(true)
						.build();
			default:
				return null;
		}
	}
}
