/*
 * Holds a phone number as a calling code and a local number. Gson reads and writes it under the
 * serialized names shown, and it is Serializable.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON model for REST call.
 */
public class MobileData implements Serializable {

  @SerializedName("countryCode")
  private String countryCode;

  @SerializedName("number")
  private String number;

  public MobileData(String countryCode, String number) {
    this.countryCode = countryCode;
    this.number = number;
  }

  public String getNumber() {
    return number;
  }

  /**
   * The login name, "<calling code>_<number>", e.g. "47_12345678".
   */
  public String toUsername() {
    // No validation is done. A null part prints as the text null, so countryCode null with number
    // 40000010 gives "null_40000010".
    return countryCode + "_" + number;
  }
}
