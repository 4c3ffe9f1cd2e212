// Stand-in for the method-trace helper under its minified name: v logs a method's exit.
package b4;

public final class e_2 {
    public static void v(String className, String methodName, long millis, Object result) {
        timing.MethodTimer.logExit(className, methodName, millis, result);
    }
}
