/*
 * Declares each stored setting by name and type. Prefs_ stores each one under a key equal to its
 * method name.
 */
package no.syrorix.skanpark.prefs;

@SuppressWarnings("unused")
public interface Prefs {

	//
	// User credentials for authentication/login
	//
	String username();

	String password();

	String securityToken();

	String gcmRegistrationId();

	int gcmAppVersion();

	int selectedCar();

	int selectedTicketType();

	String notificationSound();

	long removalTimestamp();

	String parkingPositions();

}
