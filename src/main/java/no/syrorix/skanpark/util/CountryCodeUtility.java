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
		final String simCountryIso                         = telephonyManager.getSimCountryIso().toUpperCase(Locale.UK);
		final Resources resources                          = context.getResources();
		final String[] countryCodes                        = resources.getStringArray(R.array.CountryCodes);

		// each entry is "<phone code>,<ISO country code>"
		for(int i = 0; i < countryCodes.length; i++)
		{
			// Each entry needs at least one comma, because parts[1] is read.
			final String[] parts = countryCodes[i].split(",");
			final String iso     = parts[1].trim();
			final String phone   = parts[0];

			if(iso.equals(simCountryIso.trim()))
			{
				return(phone);
			}
		}
		return(null);
	}
}
