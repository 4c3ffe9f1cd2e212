// Stand-in for the method-trace helper: logs a method's exit and time through Timber.
package timing;

import timber.log.Timber;

public final class MethodTimer {
    public static void logExit(String className, String methodName, long millis, Object result) {
        Timber.v("\u21e0 %s.%s [%dms] = %s", className, methodName, millis, result);
    }

    public static void logExitSince(long start, String className, String methodName, Object result) {
        logExit(className, methodName, System.currentTimeMillis() - start, result);
    }
}
