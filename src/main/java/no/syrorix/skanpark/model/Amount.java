/*
 * Gson model holding a numeric amount, exposed only as a string formatted by FormatTools.monetary.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.skanpark.util.FormatTools;

/**
 * JSON model for REST call.
 */
public class Amount {

  @SerializedName("amount")
  protected double amount;

  public String getAmount() {
    return FormatTools.monetary(amount);
  }
}
