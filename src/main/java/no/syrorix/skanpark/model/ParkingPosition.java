/*
 * Pairs a ticket id with a position stored as two plain doubles, so Gson writes latitude and
 * longitude as flat fields. getPosition rebuilds a new LatLng on each call. getListTypeToken
 * provides the reflective Type needed to deserialize a JSON array into a List of ParkingPosition.
 */
package no.syrorix.skanpark.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ParkingPosition implements Serializable {

  @SerializedName("ticketId")
  private int ticketId;

  @SerializedName("latitude")
  private double latitude;

  @SerializedName("longitude")
  private double longitude;

  /**
   * position must be non-null; reading its fields on null throws NullPointerException.
   */
  public ParkingPosition(int ticketId, LatLng position) {
    this.ticketId = ticketId;
    this.latitude = position.latitude;
    this.longitude = position.longitude;
  }

  public int getTicketId() {
    return ticketId;
  }

  public LatLng getPosition() {
    return new LatLng(latitude, longitude);
  }
  public static Type getListTypeToken() {
    // The anonymous TypeToken subclass keeps the List element type that a plain List.class would
    // lose to erasure.
    return new TypeToken<List<ParkingPosition>>() {}.getType();
  }

}
