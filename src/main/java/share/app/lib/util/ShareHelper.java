/*
 * Builds a plain-text share intent holding the app's share text followed by a store link, and
 * shows it through the system chooser with a localized title.
 */
package share.app.lib.util;

import android.app.Activity;
import android.content.Intent;

import app.eventloop.Checks;
import co.jalvanor.writer.R;

/** Shares the app: the share text and its store link, through the system chooser. */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is built from getPackageName, so it always names the package that is running.
        intent.putExtra(Intent.EXTRA_TEXT, Checks.shareText + " \nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.legacy_share_app)));
    }
}
