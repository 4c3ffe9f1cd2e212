/*
 * Starts an activity for an intent and returns whether any activity could handle it, instead of
 * letting the missing-handler exception reach the caller.
 */
package launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/** Starts an activity, reporting whether one could be found for the intent. */
public final class ActivityLauncher {
    public static boolean launch(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // The failure is logged together with the intent, and the false result lets the caller
            // react.
            Timber.e(e, "No activity for %s", intent);
            return false;
        }
    }
}
