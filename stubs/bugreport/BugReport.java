// Stand-in for the unidentified bug-report library that the older version's menu calls (not
// available): logs the request through Timber.
package bugreport;

import android.content.Context;

import timber.log.Timber;

public final class BugReport {
    public static void request(Context context) {
        Timber.i("Bug report requested");
    }
}
