/*
 * Unit conversion constants for the minute and millisecond arithmetic in FormatTools.
 */
package no.syrorix.skanpark.util;

public class Time {
	public static final int MILLISECONDS_IN_A_SECOND = 1000;
	public static final int SECONDS_IN_AN_HOUR = 3600;
	public static final int MINUTES_IN_AN_HOUR = 60;
	public static final int MINUTES_IN_A_DAY = 1440;
}
