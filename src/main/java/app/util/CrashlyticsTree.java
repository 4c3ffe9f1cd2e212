/*
 * A Timber tree that sends warnings, errors and asserts to Firebase Crashlytics and drops verbose,
 * debug and info logs.
 */
package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import timber.log.Timber;

public class CrashlyticsTree extends Timber.Tree {
  @Override
  public void log(int priority, String tag, String message, Throwable throwable) {

      if (!(priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.");
        // A throwable is recorded instead of the message, so the message is not sent when both are
        // given.
        if (throwable == null) {
          crashlytics.log(message);
        } else {
          crashlytics.recordException(throwable);
        }
      }

  }
}
