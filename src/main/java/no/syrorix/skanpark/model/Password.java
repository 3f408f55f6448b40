/*
 * Gson request body carrying a new password under the "newPassword" key; the no-argument
 * constructor leaves it null.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON model for REST call.
 */
public class Password implements Serializable {
  @SerializedName("newPassword")
  private String password;

  public Password() {
  }

  public Password(String password) {
    this.password = password;
  }
}
