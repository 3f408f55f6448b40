/*
 * Pairs a ticket with its current display mode, starting at REMAINING_DURATION, and an optional
 * parking position; the setters return the wrapper so calls can be chained. Parking positions are
 * kept in preferences as a JSON list and looked up by ticket id.
 */
package no.syrorix.skanpark.model;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.skanpark.prefs.Prefs_;

public class TicketWrapper {
	private Ticket ticket;
	private TicketDisplayMode mode;
	private LatLng parkingPosition;

	public TicketWrapper(Ticket ticket) {
		this.ticket = ticket;
		this.mode = TicketDisplayMode.REMAINING_DURATION;
	}

	public TicketDisplayMode getMode() {
		return mode;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public TicketWrapper setMode(TicketDisplayMode mode) {
		this.mode = mode;
		return this;
	}

	public TicketWrapper setParkingPosition(LatLng parkingPosition) {
		this.parkingPosition = parkingPosition;
		return this;
	}

	public LatLng getParkingPosition() {
		return parkingPosition;
	}

	/**
	 * Requires a parking position to be set first. Builds a geo URI centred on it with the pin
	 * labelled by the registration number, e.g. 1.5, 2.5 and AB123 give
	 * geo:1.5,2.5?q=1.5,2.5(AB123).
	 */
	public Intent getMapIntent() {
		double lat = parkingPosition.latitude;
		double lng = parkingPosition.longitude;
		Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + getTicket().getRegistrationNumber() + ")");
		return new Intent(Intent.ACTION_VIEW, gmmIntentUri);
	}

	/**
	 * Returns null when the stored list parses to null or holds no entry for the ticket id.
	 */
	public static LatLng getTicketParkingPosition(Prefs_ prefs, int ticketId) {
		List<ParkingPosition> parkingPositions = GsonSingleton.getInstance().fromJson(prefs.parkingPositions().get(), ParkingPosition.getListTypeToken());
		if (parkingPositions != null) {
			for (ParkingPosition p : parkingPositions) {
				if (p.getTicketId() == ticketId) {
					return p.getPosition();
				}
			}
		}
		return null;
	}
}
