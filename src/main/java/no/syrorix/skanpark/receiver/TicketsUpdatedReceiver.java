/*
 * Passes the tickets-updated broadcast to one listener given at construction. Registering it with
 * getIntentFilter() limits delivery to that action. onReceive still checks the action, and it does
 * nothing when the listener is null.
 */
package no.syrorix.skanpark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TicketsUpdatedReceiver extends BroadcastReceiver {

	public static final String ACTION_TICKETS_UPDATED		= "no.syrorix.skanpark.android.action.tickets_updated";

	public interface OnTicketUpdateListener {
		void onTicketUpdate();
	}

	private final OnTicketUpdateListener callback;

	public TicketsUpdatedReceiver(OnTicketUpdateListener callback) {
		super();

		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (ACTION_TICKETS_UPDATED.equals(action) && callback != null)
			callback.onTicketUpdate();
	}

	public static IntentFilter getIntentFilter() {
		return new IntentFilter(ACTION_TICKETS_UPDATED);
	}

}
