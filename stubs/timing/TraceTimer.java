// Stand-in for the method-trace helper: logs a method's exit and time through Timber.
package timing;

public final class TraceTimer {
    public static void finish(String className, String methodName, long millis, Object result) {
        MethodTimer.logExit(className, methodName, millis, result);
    }
}
