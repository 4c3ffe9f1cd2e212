package viewmodel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/** Starts activities without failing when nothing handles the intent. */
public final class ViewModelScopes {
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No activity for %s", intent);
        }
    }
}
