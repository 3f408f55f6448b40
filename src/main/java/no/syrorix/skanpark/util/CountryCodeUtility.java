package no.syrorix.skanpark.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import java.util.Locale;

import no.syrorix.skanpark.R;

public class CountryCodeUtility
{
	/**
	 * Returns the dialling code for the SIM's country, or null when no entry matches.
	 */
	public static String getCountryZipCode(final Context context)
	{
		final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Upper-cased with a fixed locale, so the match does not depend on the device language.
		final String telephoneNewIso                       = telephonyManager.getSimCountryIso().toUpperCase(Locale.UK);
		final Resources resources                          = context.getResources();
		final String[] rl                                  = resources.getStringArray(R.array.CountryCodes);

		// each entry is "<phone code>,<ISO country code>"
		for(int i = 0; i < rl.length; i++)
		{
			// Each entry needs at least one comma, because g[1] is read.
			final String[] g   = rl[i].split(",");
			final String iso   = g[1].trim();
			final String phone = g[0];

			if(iso.equals(telephoneNewIso.trim()))
			{
				return(phone);
			}
		}
		return(null);
	}
}
