/*
 * Gson model of a payment method with name, owner, method string and method id. METHOD_CREDITCARD
 * is a constant for comparing against getMethod. getPaymentRest copies the fields into
 * PaymentMethodRest, which replaces null strings with empty strings.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON model for REST call.
 */
public class PaymentMethod implements Serializable {

  public static final String METHOD_CREDITCARD = "CREDITCARD";

  @SerializedName("name")
  private String name;

  @SerializedName("owner")
  private String owner;

  @SerializedName("method")
  private String method;

  @SerializedName("methodId")
  private int methodId;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getMethod() {
    return method;
  }

  public int getMethodId() {
    return methodId;
  }

  public PaymentMethodRest getPaymentRest() {
    // owner has no getter here, so this copy is the only way it leaves the object.
    return new PaymentMethodRest(name, owner, method, methodId);
  }

  /**
   * JSON model for REST call.
   */
  public class PaymentMethodRest {

    @SerializedName("name")
    private String name;

    @SerializedName("owner")
    private String owner;

    @SerializedName("method")
    private String method;

    @SerializedName("methodId")
    private int methodId;

    public PaymentMethodRest(String name, String owner, String method, int methodId) {
      // Gson omits null fields by default, so mapping null to "" keeps each key in the request;
      // for example, a null owner is sent as "owner":"".
      this.name = name == null ? "" : name;
      this.owner = owner == null ? "" : owner;
      this.method = method == null ? "" : method;
      this.methodId = methodId;
    }
  }
}
