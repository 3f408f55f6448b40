/*
 * Three ways of showing a ticket's time on screen, cycled by getNextMode, each supplying a label
 * from string resources and a value computed from the ticket's dates, with "?" when a date is
 * missing.
 */
package no.syrorix.skanpark.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.exception.MissingDateException;
import no.syrorix.skanpark.util.FormatTools;

public enum TicketDisplayMode {
	REMAINING_DURATION,
	EXPIRY_TIME,
	START_TIME;

	/**
	 * Cycle order is REMAINING_DURATION, START_TIME, EXPIRY_TIME, then back to REMAINING_DURATION.
	 */
	public TicketDisplayMode getNextMode() {
		switch(this) {
		case REMAINING_DURATION:
			return START_TIME;
		case START_TIME:
			return EXPIRY_TIME;
		case EXPIRY_TIME:
			return REMAINING_DURATION;
		default:
			return REMAINING_DURATION;
		}
	}

	public String getModeValue(Context context, Ticket ticket) {
		switch(this) {
		case REMAINING_DURATION:
			try {
				Date now = Calendar.getInstance().getTime();
				// Milliseconds left until valid-to are divided by 1000 and truncated to whole
				// seconds, then to whole minutes: 150000 ms gives 150 s and 2 minutes, while a
				// past valid-to gives a negative count.
				int seconds = (int) ((ticket.getValidToDate().getTime() - now.getTime())/1000f);
				int minutes = seconds / 60;
				return FormatTools.getProperDuration(context.getResources(), minutes);
			} catch (MissingDateException e) {
				return "?";
			}
		case EXPIRY_TIME:
			try {
				// The pattern puts the date and the time on separate lines, formatted in the
				// device's default time zone.
				return new SimpleDateFormat("dd.MM.yy\nHH:mm").format(ticket.getValidToDate());
			} catch (MissingDateException e) {
				return "?";
			}
		case START_TIME:
			try {
				return new SimpleDateFormat("dd.MM.yy\nHH:mm").format(ticket.getValidFromDate());
			} catch (MissingDateException e) {
				return "?";
			}
		default:
			return "?";
		}
	}

	public String getModeLabel(Context context) {
		switch(this) {
		case REMAINING_DURATION:
			return context.getString(R.string.time_left);
		case EXPIRY_TIME:
			return context.getString(R.string.expires);
		case START_TIME:
			return context.getString(R.string.started);
		default:
			return "";
		}
	}
}
