/*
 * Gson-mapped holder of a single read-only "url" string, also Java-Serializable.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecurseSetup implements Serializable {
	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
