/*
 * Minimum and maximum duration in minutes, read from JSON by Gson or set through the two-argument
 * constructor, and read-only afterwards.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketTypeDurationRestriction implements Serializable {
	@SerializedName("minMinutes")
	private int minMinutes;
	@SerializedName("maxMinutes")
	private int maxMinutes;

	public TicketTypeDurationRestriction() {
	}

	public TicketTypeDurationRestriction(int minMinutes, int maxMinutes) {
		this.minMinutes = minMinutes;
		this.maxMinutes = maxMinutes;
	}

	public int getMaxMinutes() {
		return maxMinutes;
	}

	public int getMinMinutes() {
		return minMinutes;
	}
}
