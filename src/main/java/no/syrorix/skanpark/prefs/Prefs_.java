/*
 * Reads and writes the app's user settings in one private preferences file named "Prefs". Each
 * reader method returns a typed field bound to a key and its default. edit() returns a
 * PrefsEditor_ whose field methods chain writes; they take effect once apply() is called, as in
 * MyFirebaseMessagingService's token update. Any number of Prefs_ instances can be created from
 * any app Context, and all of them share the same stored values.
 */
package no.syrorix.skanpark.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_ extends SharedPreferencesHelper {
  /**
   * Reader and editor both use these key constants, so both reach the same entry. Changing a key
   * makes values already saved under the old key unreadable.
   */
  private static final String _USERNAME = "username";
  private static final String _PASSWORD = "password";
  private static final String _SECURITYTOKEN = "securityToken";
  private static final String _GCMREGISTRATIONID = "gcmRegistrationId";
  private static final String _GCMAPPVERSION = "gcmAppVersion";
  private static final String _SELECTEDCAR = "selectedCar";
  private static final String _SELECTEDTICKETTYPE = "selectedTicketType";
  private static final String _NOTIFICATIONSOUND = "notificationSound";
  private static final String _REMOVALTIMESTAMP = "removalTimestamp";
  private static final String _PARKINGPOSITIONS = "parkingPositions";

  public Prefs_(Context context) {
    // The file name and private mode are fixed, so every instance opens the same file.
    super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
  }

  /**
   * A new editor is created on each call. Its writes stay pending until apply() is called on it.
   */
  public PrefsEditor_ edit() {
    return new PrefsEditor_(getSharedPreferences());
  }

  public StringPrefField username() {
    return stringField(_USERNAME, "");
  }

  public StringPrefField password() {
    return stringField(_PASSWORD, "");
  }

  public StringPrefField securityToken() {
    return stringField(_SECURITYTOKEN, "");
  }

  public StringPrefField gcmRegistrationId() {
    return stringField(_GCMREGISTRATIONID, "");
  }

  public IntPrefField gcmAppVersion() {
    // Reads 0 until a version has been stored.
    return intField(_GCMAPPVERSION, 0);
  }

  public IntPrefField selectedCar() {
    // Reads -1 when nothing has been stored, unlike the 0 default of gcmAppVersion.
    return intField(_SELECTEDCAR, -1);
  }

  public IntPrefField selectedTicketType() {
    return intField(_SELECTEDTICKETTYPE, -1);
  }

  public StringPrefField notificationSound() {
    return stringField(_NOTIFICATIONSOUND, "");
  }

  public LongPrefField removalTimestamp() {
    // Reads 0L until a timestamp has been written.
    return longField(_REMOVALTIMESTAMP, 0L);
  }

  public StringPrefField parkingPositions() {
    return stringField(_PARKINGPOSITIONS, "");
  }

  /**
   * The constructor is package-private, so an editor comes only from edit(). Each field's put
   * returns this editor, which allows chained writes.
   */
  public static final class PrefsEditor_ extends EditorHelper<PrefsEditor_> {
    PrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public StringPrefEditorField<PrefsEditor_> username() {
      return stringField(_USERNAME);
    }

    public StringPrefEditorField<PrefsEditor_> password() {
      return stringField(_PASSWORD);
    }

    public StringPrefEditorField<PrefsEditor_> securityToken() {
      return stringField(_SECURITYTOKEN);
    }

    public StringPrefEditorField<PrefsEditor_> gcmRegistrationId() {
      return stringField(_GCMREGISTRATIONID);
    }

    public IntPrefEditorField<PrefsEditor_> gcmAppVersion() {
      return intField(_GCMAPPVERSION);
    }

    public IntPrefEditorField<PrefsEditor_> selectedCar() {
      return intField(_SELECTEDCAR);
    }

    public IntPrefEditorField<PrefsEditor_> selectedTicketType() {
      return intField(_SELECTEDTICKETTYPE);
    }

    public StringPrefEditorField<PrefsEditor_> notificationSound() {
      return stringField(_NOTIFICATIONSOUND);
    }

    public LongPrefEditorField<PrefsEditor_> removalTimestamp() {
      return longField(_REMOVALTIMESTAMP);
    }

    public StringPrefEditorField<PrefsEditor_> parkingPositions() {
      return stringField(_PARKINGPOSITIONS);
    }
  }
}
