/*
 * Reads and writes the default preferences of the context ServiceConfig holds, so
 * ServiceConfig.init must run first; the file also holds the host's "userId" and "headUrl" keys.
 */
package plugin.feedback;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The feedback's own values in the app's default preferences.
 */
public class PrefsStore {
    private static final PrefsStore instance = new PrefsStore();

    public static PrefsStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ServiceConfig.getInstance().getContext());
    }

    public void putInt(String key, int value) {
        // commit writes to disk before returning.
        prefs().edit().putInt(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public String getString(String key) {
        // null when the key was never stored.
        return prefs().getString(key, null);
    }
}
