// Stand-in for a merged library class under an app name: a base type that FileUtils.createByType
// returns, and the method-trace helper's exit log (logTiming), which logs through Timber.
package coroutines2;

public class CoroutineUtils {
    public static void logTiming(String className, String methodName, long millis, Object result) {
        timing.MethodTimer.logExit(className, methodName, millis, result);
    }
}
