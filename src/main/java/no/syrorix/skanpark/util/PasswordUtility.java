/*
 * Validates a password change against the password stored through Prefs_. It shows one error
 * dialog for the first rule that fails and returns false, or returns true without a dialog. The
 * rules run in order: the old password matches the stored one, the new password differs from the
 * old, the new one equals the confirmation, and the confirmation has at least PASSWORD_LENGTH
 * characters. By the length check, new and confirmation are equal, so checking the confirmation's
 * length also covers the new password.
 */
package no.syrorix.skanpark.util;

import android.content.Context;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.dialog.DialogFactory;
import no.syrorix.skanpark.prefs.Prefs_;

public class PasswordUtility {
	/**
	 * This minimum length is also put into the too-short message through String.format.
	 */
	private static final int PASSWORD_LENGTH = 6;
	
	public static boolean isPasswordCorrect(Context context, String oldPassword, String newPassword, String confirmPassword) {
		Prefs_ prefs = new Prefs_(context);
		if (oldPassword.equals(prefs.password().get())) {
			if (!newPassword.equals(oldPassword)) {
				if (newPassword.equals(confirmPassword)) {
					// Six characters pass this check and five fail.
					if (confirmPassword.length() >= PASSWORD_LENGTH) {
						return true;
					} else {
						DialogFactory.getDialog(context, 
								null, 
								context.getResources().getString(R.string.password_error_title), 
								String.format(context.getResources().getString(R.string.password_to_short_error), PASSWORD_LENGTH), 
								context.getResources().getString(R.string.ok), 
								null
						).show();
					}
				} else {
					DialogFactory.getDialog(context, 
							null, 
							context.getResources().getString(R.string.password_error_title), 
							context.getResources().getString(R.string.password_not_equal_error), 
							context.getResources().getString(R.string.ok), 
							null
					).show();
				}
			} else {
				DialogFactory.getDialog(context, 
						null, 
						context.getResources().getString(R.string.password_error_title), 
						context.getResources().getString(R.string.password_same_error), 
						context.getResources().getString(R.string.ok), 
						null
				).show();
			}
		} else {
			DialogFactory.getDialog(context, 
					null, 
					context.getResources().getString(R.string.password_error_title), 
					context.getResources().getString(R.string.password_wrong_error), 
					context.getResources().getString(R.string.ok), 
					null
			).show();
		}

		return false;
	}
}
