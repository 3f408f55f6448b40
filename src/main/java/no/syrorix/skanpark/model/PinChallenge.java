/*
 * Request body wrapping MobileData under the "mobile" key.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PinChallenge implements Serializable {

  @SerializedName("mobile")
  private MobileData mobileData;

  public PinChallenge(MobileData mobileData) {
    this.mobileData = mobileData;
  }

}
