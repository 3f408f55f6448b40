/*
 * Gson-mapped wrapper that sends one push token under the key "token".
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

public class PushToken {
	@SerializedName("token")
	String token;

	public PushToken(String token) {this.token = token;}

	public String getToken() {return token;}
}
