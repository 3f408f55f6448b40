/*
 * Turns money amounts, minute durations and timestamps into display strings and server W3C
 * strings, and parses server dates back into Date objects. Durations are whole minutes, split with
 * the Time constants, and truncated rather than rounded. Day, hour and minute labels come from
 * string and plural resources. Methods given a null Resources or Context return an empty string.
 * Date patterns use Locale.UK, except in formatDate, which uses the default locale.
 */
package no.syrorix.skanpark.util;

import static no.syrorix.skanpark.util.Time.MILLISECONDS_IN_A_SECOND;
import static no.syrorix.skanpark.util.Time.MINUTES_IN_AN_HOUR;
import static no.syrorix.skanpark.util.Time.MINUTES_IN_A_DAY;

import android.content.Context;
import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import no.syrorix.skanpark.R;

public class FormatTools {
	/**
	 * This pattern has no zone or fraction part. convertToW3CFormat formats with it and
	 * convertServerDate parses with it, so a change here affects both directions.
	 */
	private static final String DATETIME_W3C_DEFAULT = "yyyy-MM-dd'T'HH:mm:ss";

	public static String monetary(double amount) {
		// Locale.UK fixes '.' as the decimal mark, so the replace always turns it into a comma,
		// for example 12.5 → "12.50" → "12,50".
		String monetary = String.format(Locale.UK, "%.2f", amount);
		return monetary.replace(".", ",");
	}

	public static String getExpirationTime(int minutesLeft) {
		Calendar calendar = Calendar.getInstance();
		return getExpirationTimeWithProperFormat(calendar, minutesLeft);
	}

	public static String getExpirationTimeFromDate(long startTime, int minutesLeft) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		return getExpirationTimeWithProperFormat(calendar, minutesLeft);
	}

	private static String getExpirationTimeWithProperFormat(Calendar calendar, int minutesLeft) {
		String time = "";
		if (calendar != null) {
			// Minutes left until midnight are measured before the add. For example, at 22:30 this
			// is 1440 − (30 + 1320) = 90. Adding 120 minutes then gives "00:30, dd.MM" with the
			// next day's date, while adding 60 gives "23:30".
			int minutesLeftToday = MINUTES_IN_A_DAY -(calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY)*MINUTES_IN_AN_HOUR);
			calendar.add(Calendar.MINUTE, minutesLeft);
			// The comparison is inclusive, so an expiry exactly at midnight is shown as 00:00 with
			// the date.
			if (minutesLeft >= minutesLeftToday) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm, dd.MM",Locale.UK);
				time = simpleDateFormat.format(calendar.getTime());
			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",Locale.UK);
				time = simpleDateFormat.format(calendar.getTime());
			}
		}
		return time;
	}

	public static String getExpirationDateW3C(long startTime, long minutesLeft) {
		// minutesLeft is a long, so the product is computed in long. For example, 90 minutes →
		// 5,400,000 ms added.
		long expireTime = startTime + minutesLeft*60*MILLISECONDS_IN_A_SECOND;
		return convertToW3CFormat(expireTime);
	}

	/**
	 * The result is in the device's default time zone, and the string carries no offset.
	 */
	public static String convertToW3CFormat(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATETIME_W3C_DEFAULT, Locale.UK);
		return simpleDateFormat.format(c.getTime());
	}

	/**
	 * Drops seconds and milliseconds, so 10:15:42.318 becomes 10:15:00.000.
	 */
	public static long getFlooredParkingTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String convertServerStringToSlashFormat(String serverString) {
		// The result starts as the input, so text that fails to parse is returned unchanged.
		String convertedDate = new String(serverString);
		try
		{
			Date date = convertServerDate(serverString);
			SimpleDateFormat printFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK);
			convertedDate = printFormat.format(date);

		}
		catch (ParseException e)
		{
			// keep the original string if it can't be parsed
		}
		return convertedDate;
	}

	/**
	 * A null input is reported as a ParseException at offset 0, so callers need to catch only that
	 * one exception type.
	 */
	public static Date convertServerDate(String inputDate) throws ParseException {
		if (inputDate != null) {
			SimpleDateFormat parseFormat = new SimpleDateFormat(FormatTools.DATETIME_W3C_DEFAULT, Locale.UK);
			// parse(String) reads from the start of the text, so extra characters after the
			// seconds are ignored.
			return parseFormat.parse(inputDate);
		} else {
			throw new ParseException("String was null", 0);
		}
	}

	public static String getProperDuration(Resources resources, int totalDuration) {
		String duration = "";
		if (resources != null) {
			// Only more than 1440 minutes shows days and hours, and leftover minutes are dropped.
			// For example, 1500 → 1 day, 60/60 = 1 hour. Exactly 1440 shows 24 hours 0 minutes.
			if (totalDuration > MINUTES_IN_A_DAY) {
				int days = totalDuration / MINUTES_IN_A_DAY;
				int hours = (totalDuration % MINUTES_IN_A_DAY) / MINUTES_IN_AN_HOUR;
				duration = days + resources.getString(R.string.day_simple) + " " + hours + resources.getString(R.string.hour_simple);
			} else {
				int hours = totalDuration / MINUTES_IN_AN_HOUR;
				int minutes = totalDuration % MINUTES_IN_AN_HOUR;
				duration = hours + resources.getString(R.string.hour_simple) + " " + minutes + resources.getString(R.string.minute_simple);
			}
		}
		return duration;
	}

	public static String getMaxDuration(Resources resources, int totalDuration) {
		String duration = "";
		if (resources != null){
			// Both thresholds are strict and the counts are truncated. For example, 90 → 1 hour,
			// 60 → 60 minutes, 1440 → 24 hours and 3000 → 2 days.
			if (totalDuration > MINUTES_IN_A_DAY) {
				int days = totalDuration / MINUTES_IN_A_DAY;
				duration = resources.getString(R.string.max_time_picker_label) + " " + days + " " + resources.getQuantityString(R.plurals.days_plural, days);
			} else if (totalDuration > MINUTES_IN_AN_HOUR) {
				int hours = totalDuration / MINUTES_IN_AN_HOUR;
				duration = resources.getString(R.string.max_time_picker_label) + " " + hours + " " + resources.getQuantityString(R.plurals.hours_plural, hours);
			} else {
				int minutes = totalDuration;
				duration = resources.getString(R.string.max_time_picker_label) + " " + minutes + " " + resources.getQuantityString(R.plurals.minutes_plural, minutes);
			}
		}
		return duration;
	}

	/**
	 * Formats the date for use in the history list.
	 * Shows d. MMM HH:mm if date is more than 24 hours before current time
	 * Shows HH:mm otherwise
	 *
	 * @param date the date to format
	 * @return the formatted string
	 */

	public static String formatDate(Date date) {
		Date now = Calendar.getInstance().getTime();
		long difference = now.getTime() - date.getTime();
		// 86,400,000 ms fits in an int before it is widened to long.
		long day  = (86400 * 1000);
		String historyDisplayDateFormat = "d. MMM HH:mm";
		String historyDisplayTimeFormat = "HH:mm";

		// A future date gives a negative difference, so it is shown as time only.
		if (difference > day) {
			return new SimpleDateFormat(historyDisplayDateFormat).format(date);
		} else {
			return new SimpleDateFormat(historyDisplayTimeFormat).format(date);
		}
	}

	/**
	 * Formats minutes for display using compact unit labels.
	 *
	 * @param context context used to look up the unit labels
	 * @param minutes the number of minutes to format
	 * @param minutesWithDays from this number of minutes on, days and hours are shown
	 * @return the formatted string
	 */

	public static String formatMinutesCompact(Context context, int minutes, int minutesWithDays) {
		return FormatTools.formatMinutes(context, minutes, minutesWithDays, true);
	}

	public static String formatMinutes(Context context, int minutes, int minutesWithDays) {
		return FormatTools.formatMinutes(context, minutes, minutesWithDays, false);
	}

	public static String formatMinutes(Context context, int minutes, int minutesWithDays, boolean compact) {
		String result = "";
		if (context != null) {
			Resources res = context.getResources();
			// Below the threshold, hours and minutes are shown, and hours are left out when zero.
			// For example, 135 → "2h 15m" in compact form and 45 → "45m".
			if (minutes < minutesWithDays) {
				int displayHours = minutes / MINUTES_IN_AN_HOUR;
				int displayMinutes = minutes % MINUTES_IN_AN_HOUR;
				result = (displayHours > 0 ? displayHours + (compact ? res.getString(R.string.hour_simple) : " " + res.getQuantityString(R.plurals.hours_plural, displayHours)) + " " : "") + displayMinutes + (compact ? res.getString(R.string.minute_simple) : " " + res.getQuantityString(R.plurals.minutes_plural, displayMinutes));
			} else {
				// At or above the threshold, days and hours are shown and minutes are dropped. For
				// example, 1500 → 1 day 1 hour. A threshold below 1440 can show zero days, for
				// example 700 with a threshold of 600 → 0 days 11 hours.
				int displayDays = minutes / MINUTES_IN_A_DAY;
				int displayHours = (minutes % MINUTES_IN_A_DAY) / MINUTES_IN_AN_HOUR;
				// In the non-compact form, a space and a plural label chosen by each count follow
				// the number.
				result = displayDays + (compact ? res.getString(R.string.day_simple) : " " + res.getQuantityString(R.plurals.days_plural, displayDays)) + " " + displayHours + (compact ? res.getString(R.string.hour_simple) : " " + res.getQuantityString(R.plurals.hours_plural, displayHours));
			}
		}
		return result;
	}
}
