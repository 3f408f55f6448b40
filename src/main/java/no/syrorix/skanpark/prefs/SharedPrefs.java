package no.syrorix.skanpark.prefs;

/**
 * A single counter, kept apart from Prefs in its own file.
 */
@SuppressWarnings("unused")
public interface SharedPrefs {

	int ticketsBought();

}
