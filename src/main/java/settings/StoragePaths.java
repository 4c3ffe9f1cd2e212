/*
 * Keeps the chosen day or night theme in a static cache backed by the default SharedPreferences
 * key "theme", and applies it through AppCompat's night mode.
 */
package settings;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

/** Cached storage path and the stored theme (0 day, 1 night; -1 not read yet). */
public final class StoragePaths {
    public static String externalPath;
    public static int theme = -1;

    public static int getState(Context context) {
        // The preferences are read only on the first call, so a write to "theme" from elsewhere is
        // not seen by later calls; setState updates the cache itself.
        if (theme == -1) {
            theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0);
        }
        return theme;
    }

    /** Stores the theme and applies the night mode to the app. */
    public static void setState(Context context, boolean night) {
        theme = night ? 1 : 0;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme", theme).apply();
        // setDefaultNightMode switches the night mode for the whole app, which recreates started
        // activities.
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
