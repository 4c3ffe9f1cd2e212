// Stand-in for the Play-services helper that names the package holding the app's resources.
package config;

import android.content.Context;

public final class PackageHelper {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
