/*
 * Reads and writes strings in private shared-preferences files, one file name and key per value,
 * and derives the auto-reconnect flag from one of them.
 */
package app.ui;

import android.content.Context;

/**
 * Strings kept in named shared-preferences files: the pairing code, the last device's address and
 * the version flag.
 */
public class PreferenceUtil {

    public static String load(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void save(Context context, String file, String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The auto-reconnect setting, on unless set otherwise.
     */
    public static boolean isAutoReconnect(Context context) {
        // parseBoolean gives true only for "true" in any letter case, so any other stored text
        // means off.
        return Boolean.parseBoolean(load(context, "Setting_SharedName", "AutoReconnect", "true"));
    }
}
