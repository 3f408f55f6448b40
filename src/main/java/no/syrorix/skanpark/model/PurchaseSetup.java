/*
 * Request body for buying a parking ticket, mapped to JSON by Gson through the SerializedName key
 * on each field. The constructor fills every field through its setter and stamps an attempt id
 * from the current clock, so one object stands for one purchase attempt. The remaining members are
 * plain accessors.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class PurchaseSetup {
	@SerializedName("carId")
	private int mCarId;
	@SerializedName("parkFromTime")
	private String mParkFrom;
	@SerializedName("parkToTime")
	private String mParkTo;
	@SerializedName("ignoreOverlap")
	private boolean isOverlapIgnored;
	@SerializedName("typeId")
	private int mTypeId;
	@SerializedName("paymentMethod")
	private PaymentMethod.PaymentMethodRest mPaymentMethodRest;
	/**
	 * Current time in milliseconds as a decimal string, set once in the constructor and not
	 * touched by any setter, so resending the same object resends the same id while each new
	 * object gets a new one.
	 */
	@SerializedName("clientAttemptId")
	private String clientAttemptId;

	public PurchaseSetup(int carId, String parkFrom, String parkTo, boolean isOverlapIgnored, int typeId,
						 PaymentMethod.PaymentMethodRest paymentMethodRest) {
		setCarId(carId);
		setParkTo(parkTo);
		setOverlapIgnored(isOverlapIgnored);
		setPaymentMethodRest(paymentMethodRest);
		setTypeId(typeId);
		setParkFrom(parkFrom);

		clientAttemptId = Long.toString(Calendar.getInstance().getTimeInMillis());
	}

	public int getCarId() {
		return mCarId;
	}

	public void setCarId(int mCarId) {
		this.mCarId = mCarId;
	}

	public String getParkTo() {
		return mParkTo;
	}

	public void setParkTo(String mParkTo) {
		this.mParkTo = mParkTo;
	}

	public boolean isOverlapIgnored() {
		return isOverlapIgnored;
	}

	public void setOverlapIgnored(boolean isOverlapIgnored) {
		this.isOverlapIgnored = isOverlapIgnored;
	}

	public int getTypeId() {
		return mTypeId;
	}

	public void setTypeId(int mTypeId) {
		this.mTypeId = mTypeId;
	}

	public PaymentMethod.PaymentMethodRest getPaymentMethodRest() {
		return mPaymentMethodRest;
	}

	public void setPaymentMethodRest(PaymentMethod.PaymentMethodRest mPaymentMethodRest) {
		this.mPaymentMethodRest = mPaymentMethodRest;
	}

	/**
	 * Falls back to an empty string when the field is null.
	 */
	public String getClientAttemptId() {
		return clientAttemptId == null ? "" : clientAttemptId;
	}


	public String getParkFrom() {
		return mParkFrom;
	}

	public void setParkFrom(String mParkFrom) {
		this.mParkFrom = mParkFrom;
	}
}
