/*
 * Gson-mapped tariff group attached to a ticket type; only its description, color and detail text
 * are exposed, and the description serves as the subtitle in TicketType's list display.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TariffGroup implements Serializable {
	@SerializedName("id")
	private int id;
	@SerializedName("tickettypeId")
	private int tickettypeId;
	@SerializedName("description")
	private String description;
	@SerializedName("color")
	private String color;
	@SerializedName("detailInfo")
	private String detailInfo;
	@SerializedName("providerId")
	private int providerId;
	@SerializedName("externalId")
	private String externalId;

	public String getDescription() {
		return description;
	}

	public String getColor() {
		return color;
	}

	public String getDetailInfo() {return detailInfo;}
}
