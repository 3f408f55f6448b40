/*
 * Gson model of a purchase response with a result string and message, an overlap flag, a ticket
 * URL and id, and a URL for completing payment. The "completePaymentUrl" key is held in
 * webTerminalUrl, which has a getter but no setter.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON model for REST call.
 */
public class PurchaseResult implements Serializable {

  @SerializedName("result")
  private String mResult;

  @SerializedName("resultMessage")
  private String mResultMessage;

  /**
   * Filled from the "purchaseOverlaps" key; false when the key is absent.
   */
  @SerializedName("purchaseOverlaps")
  private boolean isOverlap;

  @SerializedName("ticketUrl")
  private String mTicketUrl;

  /**
   * Stays 0 when the response has no ticketId.
   */
  @SerializedName("ticketId")
  private int mTicketId;

  @SerializedName("completePaymentUrl")
  private String webTerminalUrl;

  public String getResult() {
    return mResult;
  }

  public void setResult(String result) {
    this.mResult = result;
  }

  public String getResultMessage() {
    return mResultMessage;
  }

  public void setResultMessage(String resultMessage) {
    this.mResultMessage = resultMessage;
  }

  public boolean isOverlap() {
    return isOverlap;
  }

  public void setOverlap(boolean overlap) {
    isOverlap = overlap;
  }

  public String getTicketUrl() {
    return mTicketUrl;
  }

  public void setTicketUrl(String ticketUrl) {
    this.mTicketUrl = ticketUrl;
  }

  public int getTicketId() {
    return mTicketId;
  }

  public void setTicketId(int ticketId) {
    this.mTicketId = ticketId;
  }

  public String getWebTerminalUrl() {
    return this.webTerminalUrl;
  }
}
