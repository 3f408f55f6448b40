/*
 * Gson model of a price breakdown: a full amount plus a base price and a service fee, each given
 * gross, excluding VAT, as a VAT amount and as a VAT percentage. All values are read straight from
 * JSON and nothing is computed here. The two excluding-VAT fields have no getter.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON model for REST call.
 */
public class Price implements Serializable {

  @SerializedName("fullAmount")
  private double fullAmount;

  @SerializedName("basePriceExcludingVat")
  private double basePriceExcludingVat;

  @SerializedName("basePrice")
  private double basePrice;

  @SerializedName("basePriceVat")
  private double basePriceVat;

  @SerializedName("basePriceVatPercentage")
  private double basePriceVatPercentage;

  @SerializedName("serviceFeeExcludingVat")
  private double serviceFeeExcludingVat;

  @SerializedName("serviceFee")
  private double serviceFee;

  @SerializedName("serviceFeeVat")
  private double serviceFeeVat;

  @SerializedName("serviceFeeVatPercentage")
  private double serviceFeeVatPercentage;

  public double getFullAmount() {
    return fullAmount;
  }

  public double getBasePriceVat() {
    return basePriceVat;
  }

  public double getBasePriceVatPercentage() {
    return basePriceVatPercentage;
  }

  public double getServiceFee() {
    return serviceFee;
  }

  public double getServiceFeeVat() {
    return serviceFeeVat;
  }

  public double getServiceFeeVatPercentage() {
    return serviceFeeVatPercentage;
  }

  public double getBasePrice() {
    return basePrice;
  }
}
