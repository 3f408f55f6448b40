/*
 * Gson request body asking for the receipts of several ticket ids to be sent to one email address;
 * the array is stored as passed.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model for REST call.
 */
public class EmailMultiReceipt {
  @SerializedName("ticketIds")
  private int[] ticketIds;
  @SerializedName("email")
  private String email;

  public EmailMultiReceipt(int[] ticketIds, String email) {
    this.ticketIds = ticketIds;
    this.email = email;
  }
}
