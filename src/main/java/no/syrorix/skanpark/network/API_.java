/*
 * Builds API instances by hand, and each getInstance_ call creates a new object. init_ fills
 * prefs, context and service before calling afterInject, which reads all three. rebind swaps the
 * context and repeats the whole setup, creating a new Prefs_ and Service_.
 */
package no.syrorix.skanpark.network;

import android.content.Context;

import no.syrorix.skanpark.prefs.Prefs_;

public final class API_ extends API {
	
	private Context contextArg;
	private Object rootFragment;
	
	private API_(Context context) {
		contextArg = context;
		init_();
	}
	
	private API_(Context context, Object rootFragment) {
		contextArg = context;
		this.rootFragment = rootFragment;
		init_();
	}
	
	public static API_ getInstance_(Context context) {
		return new API_(context);
	}
	
	public static API_ getInstance_(Context context, Object rootFragment) {
		return new API_(context, rootFragment);
	}
	
	private void init_() {
		prefs = new Prefs_(contextArg);
		context = contextArg;
		service = new Service_(contextArg);
		afterInject();
	}
	
	public void rebind(Context context) {
		contextArg = context;
		init_();
	}
	
}
