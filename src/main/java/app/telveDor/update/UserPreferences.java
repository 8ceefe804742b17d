/*
 * Wraps one named shared preferences file with typed getters that take a default and setters that
 * commit asynchronously through apply. Every getInstance call builds a new wrapper over the same
 * file, so all instances share the same values. The selected server is stored as JSON text and
 * rebuilt with Gson on each read.
 */
package app.telveDor.update;

import android.content.Context;
import android.content.SharedPreferences;

import app.telveDor.update.models.Server;

import com.google.gson.Gson;

/** The app's settings and state, kept in the application's shared preferences. */
public class UserPreferences {
    private final SharedPreferences prefs;

    private UserPreferences(Context context) {
        // Using the application context means this object keeps no activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    public static UserPreferences getInstance(Context context) {
        return new UserPreferences(context);
    }

    public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }

    public void saveBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }

    public void saveLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }

    public int getInteger(String key, int defValue) { return prefs.getInt(key, defValue); }

    public void saveInteger(String key, int value) { prefs.edit().putInt(key, value).apply(); }

    public String getString(String key, String defValue) { return prefs.getString(key, defValue); }

    public void saveString(String key, String value) { prefs.edit().putString(key, value).apply(); }

    /** Keeps a snapshot of the selected server as it is now; later changes to it are not seen. */
    public void saveServer(Server server) { saveString("pre_selected_server", new Gson().toJson(server)); }

    /**
     * With nothing saved, the default text "null" parses to a null Server, so callers get null
     * rather than an exception.
     */
    public Server getServer() { return new Gson().fromJson(getString("pre_selected_server", "null"), Server.class); }
}
