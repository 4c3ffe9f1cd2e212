/*
 * Reads and writes the default shared preferences. welcome_time holds the epoch milliseconds of
 * the last saveWelcomeTime call, and 0 means it was never saved; each setter applies its own
 * single change.
 */
package co.jalvanor.writer.model;

import android.content.Context;

import androidx.preference.PreferenceManager;

/** The older screens' preferences: the welcome time and the list's sort order ("doc_sort", as the home list). */
public final class Prefs {
    public static final String AUTO_SAVE_KEY = "auto_save";

    private Prefs() {
    }

    public static long getWelcomeTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("welcome_time", 0);
    }

    public static void saveWelcomeTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("welcome_time", System.currentTimeMillis()).apply();
    }

    public static int getSortOrder(Context context) {
        // An order that was never saved defaults to 2, which SortOptions.SORT_NAMES names
        // "modified".
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("doc_sort", 2);
    }

    public static void setSortOrder(Context context, int order) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("doc_sort", order).apply();
    }
}
