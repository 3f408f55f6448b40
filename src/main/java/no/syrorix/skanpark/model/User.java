/*
 * Gson-mapped account settings: e-mail, whether receipts are e-mailed, mobile data and whether
 * expiry notifications are wanted. The id has a setter but no getter in this class.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
	@SerializedName("id")
	private int userId;
	@SerializedName("email")
	private String eMail;
	/**
	 * Kept as autoReceipt but sent under the key emailReceiptNotification.
	 */
	@SerializedName("emailReceiptNotification")
	private boolean autoReceipt;
	@SerializedName("mobile")
	private MobileData mobileData;
	@SerializedName("wantsExpiryNotification")
	private boolean wantsExpiryNotification;

	public void setUserId(int id) {this.userId = id;}

	public String getEmail() {
		return eMail;
	}

	public void setEmail(String email) {
		this.eMail = email;
	}

	public boolean isAutoReceipt() {
		return autoReceipt;
	}

	public void setAutoReceipt(boolean autoReceipt) {
		this.autoReceipt = autoReceipt;
	}

	public MobileData getMobileData() {
		return mobileData;
	}

	public void setMobileData(MobileData mobileData) {
		this.mobileData = mobileData;
	}

	public void setExpiryNotification(boolean wantsExpiryNotification) {
		this.wantsExpiryNotification = wantsExpiryNotification;
	}

	public boolean isExpiryNotification() {
		return wantsExpiryNotification;
	}

}
