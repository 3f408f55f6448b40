/*
 * Request body pairing MobileData under "mobile" with the entered pin string; the empty
 * constructor leaves both null.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PinVerification implements Serializable {

  @SerializedName("mobile")
  private MobileData mobileData;

  @SerializedName("pin")
  private String pin;

  public PinVerification() {
  }

  public PinVerification(MobileData mobileData, String pin) {
    this.mobileData = mobileData;
    this.pin = pin;
  }

}
