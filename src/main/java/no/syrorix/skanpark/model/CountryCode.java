/*
 * Gson model of a country with its code string, name and numeric calling code. It shows the name
 * as the list title and "+" followed by the calling code as the subtitle.
 */
package no.syrorix.skanpark.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import no.syrorix.android.architectureutils.model.Listable;

/**
 * JSON model for REST call.
 */
public class CountryCode implements Serializable, Listable {

  @SerializedName("callCode")
  private int callCode;

  @SerializedName("code")
  private String code;

  @SerializedName("name")
  private String name;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * Returns the numeric calling code, the same value as getCallCode, not the code string.
   */
  public int getCountryCode() {
    return callCode;
  }

  public String getCountryName() {
    return name;
  }

  @Override
  public String getTitle(Context context) {
    return getCountryName();
  }

  @Override
  public String getSubTitle(Context context) {
    // String concatenation of the int, for example callCode 47 gives "+47".
    return "+" + getCallCode();
  }

  public int getCallCode() {
    return callCode;
  }

  @Override
  public int getIconResourceId(Context context) {
    return 0;
  }
}
