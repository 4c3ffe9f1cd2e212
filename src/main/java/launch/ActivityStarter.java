package launch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/**
 * Starts an activity and swallows the failure when no app handles the intent.
 */
public final class ActivityStarter {
    private ActivityStarter() {
    }

    public static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No activity found for %s", intent);
        }
    }
}
