/*
 * Stores string values under string keys in an app-private preferences file named after the
 * package, the same file MainActivity listens to. configure opens the file and sets the flag.
 * Until then every accessor logs "Not configured": get and keys answer null, while set, del and
 * delAll do nothing. Writes go through an editor and apply, so readers see them at once and they
 * are saved to disk in the background.
 */
package com.obviza.capacitor.widgetcommunication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

public class WidgetCommunication {
    private Context context;
    private SharedPreferences preferences;
    /**
     * A boxed Boolean that starts false and is only ever set to true, so a second configure just
     * reopens the same file.
     */
    private Boolean isConfigured = false;

    WidgetCommunication(Context context) {
        this.context = context;
    }

    public void configure(String groupIdentifier, String suiteName) {
        // Preferences file named after the app package
        preferences = context.getSharedPreferences(context.getPackageName() + ".preferences", Context.MODE_PRIVATE);

        isConfigured = true;
    }

    public String get(String key) {
        // Source data from stored preferences
        if (!isConfigured) {
            Log.e("WidgetCommunication - get", "Not configured");
            return null;
        }
        // A key that was never set, or was deleted, gives null.
        return preferences.getString(key, null);
    }

    public void set(String key, String value) {
        if (!isConfigured) {
            Log.e("WidgetCommunication - set", "Not configured");
            return;
        }

        // Store value in preferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void del(String key) {
        if (!isConfigured) {
            Log.e("WidgetCommunication - del", "Not configured");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public void delAll() {
        if (!isConfigured) {
            Log.e("WidgetCommunication - delAll", "Not configured");
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public Set<String> keys() {
        if (!isConfigured) {
            Log.e("WidgetCommunication - keys", "Not configured");
            return null;
        }
        return preferences.getAll().keySet();
    }
}
