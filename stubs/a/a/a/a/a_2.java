// Stand-in for the unidentified bug-report library behind a.a.a.a.a_2 (not available): logs the request through Timber.
package a.a.a.a;

import android.content.Context;

import timber.log.Timber;

public final class a_2 {
    public static void c(Context context) {
        Timber.i("Bug report requested");
    }
}
