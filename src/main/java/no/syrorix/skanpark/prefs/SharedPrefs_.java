/*
 * Keeps a single ticketsBought count in a private preferences file named "SharedPrefs", apart from
 * the file Prefs_ uses. The reader returns 0 until a count is stored. edit() gives a chained
 * editor whose writes take effect once applied.
 */
package no.syrorix.skanpark.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class SharedPrefs_ extends SharedPreferencesHelper {
  private static final String _TICKETSBOUGHT = "ticketsBought";

  public SharedPrefs_(Context context) {
    super(context.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE));
  }

  public SharedPrefsEditor_ edit() {
    return new SharedPrefsEditor_(getSharedPreferences());
  }

  public IntPrefField ticketsBought() {
    return intField(_TICKETSBOUGHT, 0);
  }

  public static final class SharedPrefsEditor_ extends EditorHelper<SharedPrefsEditor_> {
    SharedPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public IntPrefEditorField<SharedPrefsEditor_> ticketsBought() {
      return intField(_TICKETSBOUGHT);
    }
  }
}
