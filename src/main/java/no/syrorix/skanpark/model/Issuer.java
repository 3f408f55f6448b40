/*
 * Gson model of an issuer's name and orgNr string. orgNr has no setter, so only deserialization
 * fills it.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON model for REST call.
 */
public class Issuer implements Serializable {

  @SerializedName("name")
  private String mName;
  @SerializedName("orgNr")
  private String mOrgNr;

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    this.mName = name;
  }

  public String getOrgNr() {
    return mOrgNr;
  }

}
