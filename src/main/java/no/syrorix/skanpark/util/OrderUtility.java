/*
 * Checks, before a ticket order or extension, that its inputs are complete, and tells the user
 * about the first one missing. The checks run in a fixed order: car (orders only), ticket type, a
 * positive number of minutes, then stored credentials. The first failure shows one OK dialog, or
 * the login dialog for missing credentials, and the method returns false. The method returns true
 * only when every check passes, and then it shows nothing.
 */
package no.syrorix.skanpark.util;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.activity.AppActivity;
import no.syrorix.skanpark.dialog.DialogFactory;
import no.syrorix.skanpark.dialog.LoginDialogFragment;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.TicketType;

public class OrderUtility {
	
	public static boolean isOrderPrepared(AppActivity activity, Car car, TicketType ticketType, int minutes) {
		if (car != null) {
			if (ticketType != null) {
				// Zero or negative minutes count as no time selected.
				if (minutes > 0) {
					// Credentials are checked last, so the login dialog appears only once every
					// selection is complete.
					if (activity.hasCredentials()) {
						return true;
					} else {
						new LoginDialogFragment().show(activity.getSupportFragmentManager(), "login");
					}
				} else {
					DialogFactory.getDialog(activity,
							null,
							activity.getResources().getString(R.string.no_time_selected_title),
							activity.getResources().getString(R.string.no_time_selected_message),
							activity.getResources().getString(R.string.ok),
							null
					).show();
				}
			} else {
				DialogFactory.getDialog(activity,
						null,
						activity.getResources().getString(R.string.no_tickettype_selected_title),
						activity.getResources().getString(R.string.no_tickettype_selected_message),
						activity.getResources().getString(R.string.ok),
						null
				).show();
			}
		} else {
			DialogFactory.getDialog(activity,
					null,
					activity.getResources().getString(R.string.no_car_selected_title),
					activity.getResources().getString(R.string.no_car_selected_message),
					activity.getResources().getString(R.string.ok),
					null
			).show();
		}
		return false;
	}

	/**
	 * Runs the same checks as isOrderPrepared without the car check, because an extension needs no
	 * car argument.
	 */
	public static boolean isExtendPrepared(AppActivity activity, TicketType ticketType, int minutes) {
		if (ticketType != null) {
			if (minutes > 0) {
				if (activity.hasCredentials()) {
					return true;
				} else {
					new LoginDialogFragment().show(activity.getSupportFragmentManager(), "login");
				}
			} else {
				DialogFactory.getDialog(activity,
						null,
						activity.getResources().getString(R.string.no_time_selected_title),
						activity.getResources().getString(R.string.no_time_selected_message),
						activity.getResources().getString(R.string.ok),
						null
				).show();
			}
		} else {
			DialogFactory.getDialog(activity,
					null,
					activity.getResources().getString(R.string.no_tickettype_selected_title),
					activity.getResources().getString(R.string.no_tickettype_selected_message),
					activity.getResources().getString(R.string.ok),
					null
			).show();
		}
		return false;
	}
}
