/*
 * Gson-mapped request body for asking the price of a ticket, carrying the ticket id, ticket type
 * id, parking period as strings and car id, all fixed at construction.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

public class TicketPriceRequest {
	@SerializedName("ticketId")
	int ticketId;
	@SerializedName("tickettypeId")
	int ticketTypeId;
	@SerializedName("parkFromTime")
	String parkFromTime;
	@SerializedName("parkToTime")
	String parkToTime;
	@SerializedName("carId")
	int carId;

	public TicketPriceRequest(int ticketId, int ticketTypeId, String parkFromTime, String parkToTime, int carId) {
		this.ticketId = ticketId;
		this.ticketTypeId = ticketTypeId;
		this.parkFromTime = parkFromTime;
		this.parkToTime = parkToTime;
		this.carId = carId;
	}

}
