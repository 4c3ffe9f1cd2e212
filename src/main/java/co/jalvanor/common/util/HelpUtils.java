/*
 * Starts whatever intent the caller passes; only when no app can handle it does a short toast with
 * no_browser appear instead of an ActivityNotFoundException.
 */
package co.jalvanor.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import co.jalvanor.writer.R;

/** Opens the help page; without a browser it says so. */
public final class HelpUtils {
    private HelpUtils() {
    }

    public static void launch(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
