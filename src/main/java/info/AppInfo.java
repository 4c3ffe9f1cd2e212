/*
 * Reads the installed app's version name from the package manager; its only member is static and
 * its constructor is private.
 */
package info;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public final class AppInfo {
    private AppInfo() {
    }

    /** The versionName of this app, or "" when it cannot be read. */
    public static String getVersion(Context context) {
        // getPackageInfo declares NameNotFoundException, so the lookup of the app's own package is
        // wrapped; when it throws, the caller gets an empty string rather than null.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
