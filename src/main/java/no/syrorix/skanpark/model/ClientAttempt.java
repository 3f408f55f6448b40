/*
 * Gson model of a client attempt that maps its raw type and status strings to enums. Null, empty
 * or unrecognized values map to UNKNOWN. ticketId defaults to -1 when absent from the JSON.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model for REST call.
 */
public class ClientAttempt {
  private static final String CLIENT_ATTEMPT_TYPE_NEW = "NEW";
  private static final String CLIENT_ATTEMPT_TYPE_EXTEND = "EXTEND";
  private static final String CLIENT_ATTEMPT_TYPE_STOP = "STOP";

  private static final String CLIENT_ATTEMPT_STATUS_SUCCESS = "SUCCESS";
  private static final String CLIENT_ATTEMPT_STATUS_FAILED = "FAILED";

  @SerializedName("type")
  private String type;

  @SerializedName("")
  private String clientId;

  public Type getType() {
    // Comparisons are exact and case-sensitive, so "new" maps to UNKNOWN.
    if (type == null || type.isEmpty()) return Type.UNKNOWN;
    if (type.equals(CLIENT_ATTEMPT_TYPE_NEW))
      return Type.NEW;
    else if (type.equals(CLIENT_ATTEMPT_TYPE_EXTEND))
      return Type.EXTEND;
    else if (type.equals(CLIENT_ATTEMPT_TYPE_STOP))
      return Type.STOP;
    else
      return Type.UNKNOWN;
  }

  @SerializedName("status")
  private String status;

  public Status getStatus() {
    if (status == null || status.isEmpty()) return Status.UNKNOWN;
    // Same rule as getType: any value other than the two exact constants gives UNKNOWN.
    if (status.equals(CLIENT_ATTEMPT_STATUS_SUCCESS))
      return Status.SUCCESS;
    else if (status.equals(CLIENT_ATTEMPT_STATUS_FAILED))
      return Status.FAILED;
    else
      return Status.UNKNOWN;
  }

  /**
   * Starts at -1 and keeps that value when the JSON has no ticketId, because the implicit
   * no-argument constructor runs field initializers.
   */
  @SerializedName("ticketId")
  private int ticketId = -1;

  public int getTicketId() {
    return ticketId;
  }

  public enum Type {
    UNKNOWN, NEW, EXTEND, STOP
  }

  public enum Status {
    UNKNOWN, SUCCESS, FAILED
  }

}
