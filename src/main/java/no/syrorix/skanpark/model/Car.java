/*
 * Gson model of a car with id, owner id, nickname, registration number and electric flag. Through
 * Listable it shows the nickname as the list title and the registration number as the subtitle.
 * getCarRest copies the raw fields into CarRest, a separate request body that uses the same JSON
 * keys.
 */
package no.syrorix.skanpark.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.skanpark.R;

/**
 * JSON model for REST call.
 */
public class Car implements Serializable, Listable {

  @SerializedName("id")
  private int carId;

  @SerializedName("userId")
  private int userId;

  @SerializedName("nickname")
  private String nickName;

  @SerializedName("registrationNumber")
  private String registrationNumber;

  @SerializedName("isElectric")
  private boolean isElectric;

  public int getCarId() {
    return carId;
  }

  public String getNickname() {
    // A null nickname becomes "", so the list title is never null.
    return nickName == null ? "" : nickName;
  }

  public void setNickname(String nickname){
    this.nickName = nickname;
  }

  public String getRegistrationNumber() {
    return registrationNumber == null ? "" : registrationNumber;
  }

  public void setRegistrationNumber(String registrationNumber) {
    this.registrationNumber = registrationNumber;
  }

  public CarRest getCarRest() {
    // Raw fields are passed rather than the getters, so a null nickname or registration number
    // stays null in the request body.
    return new CarRest(carId, userId, nickName, registrationNumber, isElectric);
  }

  @Override
  public String getTitle(Context context) {
    return getNickname();
  }

  @Override
  public String getSubTitle(Context context) {
    return getRegistrationNumber();
  }

  public void setIsElectric(boolean isElectric) {
    this.isElectric = isElectric;
  }

  public boolean isElectric() {
    return isElectric;
  }

  @Override
  public int getIconResourceId(Context context) {
    // Every car uses the same icon.
    return R.drawable.ic_directions_car_black_24dp;
  }

  /**
   * JSON model for REST call.
   */
  public class CarRest {
    @SerializedName("id")
    private int mCarId;
    @SerializedName("userId")
    private int mUserId;
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("registrationNumber")
    private String mRegistrationNumber;
    @SerializedName("isElectric")
    private boolean isElectric;

    /**
     * Stores the values unchanged; no null replacement happens here.
     */
    public CarRest(int carId, int userId, String nickname, String registrationNumber, boolean isElectric) {
      this.mCarId = carId;
      this.mUserId = userId;
      this.mNickname = nickname;
      this.mRegistrationNumber = registrationNumber;
      this.isElectric = isElectric;
    }
  }
}
