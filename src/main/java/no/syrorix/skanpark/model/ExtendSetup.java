/*
 * Gson model of a ticket extension: the ticket id and the new end time as an unparsed string. The
 * constructor routes both values through the public setters.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON model for REST call.
 */
public class ExtendSetup implements Serializable {

  @SerializedName("ticketId")
  private int ticketId;

  @SerializedName("parkToTime")
  private String parkToTime;

  /**
   * No validation is done, so a null or malformed parkToTime is sent as given.
   */
  public ExtendSetup(int ticketId, String parkToTime) {
    setTicketId(ticketId);
    setParkToTime(parkToTime);
  }

  public int getTicketId() {
    return ticketId;
  }

  public void setTicketId(int ticketId) {
    this.ticketId = ticketId;
  }

  public String getParkToTime() {
    return parkToTime;
  }

  public void setParkToTime(String parkToTime) {
    this.parkToTime = parkToTime;
  }
}
