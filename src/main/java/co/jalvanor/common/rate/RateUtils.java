/*
 * Builds both targets from the activity's package name: first a market: URI for a store app, then
 * the Play Store web page for a browser. When neither can be opened, the call quietly does
 * nothing.
 */
package co.jalvanor.common.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's store page for rating: the store app, or else its web page. */
public final class RateUtils {
    private RateUtils() {
    }

    public static void rate(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
