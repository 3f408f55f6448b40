package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model for REST call.
 */
public class VerifiedPin {

  @SerializedName("userId")
  private int userId;

  public int getUserId() {
    return userId;
  }
}
