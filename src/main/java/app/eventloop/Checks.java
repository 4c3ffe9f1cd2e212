/*
 * Keeps the feedback settings in static fields that are null until they are set.
 * FEEDBACK.sendEmail reads feedbackEmail and packageName each time it is called, so it always uses
 * the values set last.
 */
package app.eventloop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * The app's feedback settings, filled at start-up by AppInitializer.
 */
public final class Checks {
    /** The feedback e-mail address. */
    public static String feedbackEmail;
    /** The share text. */
    public static String shareText;
    /** The package name. */
    public static String packageName;

    public static final Feedback FEEDBACK = new Feedback();

    public static final class Feedback {
        /** Opens a mail to the feedback address with the app and device in the body. */
        public void sendEmail(Activity activity) {
            // ACTION_SENDTO with a mailto URI lets only mail apps answer. The body starts with two
            // empty lines, followed by the manufacturer, the model and the Android release.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + packageName);
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            activity.startActivity(intent);
        }
    }
}
