/*
 * Each method logs one analytics event under a fixed name (home, editor, permission, doc_menu,
 * share, or settings for logEvent), with value as its only parameter, p1.
 */
package co.jalvanor.writer;

import android.content.Context;

import analytics.AnalyticsLogger;

/** The older screens' analytics calls: each logs one event with the given value. */
public final class Tracker {
    private Tracker() {
    }

    public static void logHomeEvent(Context context, String value) {
        AnalyticsLogger.INSTANCE.logEvent("home", value, null, null, null);
    }

    public static void logEditorEvent(Context context, String value) {
        AnalyticsLogger.INSTANCE.logEvent("editor", value, null, null, null);
    }

    public static void logPermissionEvent(Context context, String value) {
        AnalyticsLogger.INSTANCE.logEvent("permission", value, null, null, null);
    }

    public static void logDocMenuEvent(Context context, String value) {
        AnalyticsLogger.INSTANCE.logEvent("doc_menu", value, null, null, null);
    }

    public static void logShareEvent(Context context, String value) {
        AnalyticsLogger.INSTANCE.logEvent("share", value, null, null, null);
    }

    public static void logEvent(Context context, String value) {
        // Despite its general name, this method reports under "settings".
        AnalyticsLogger.INSTANCE.logEvent("settings", value, null, null, null);
    }
}
