// Stand-in for two small helpers under a minified name: c and d join text, e logs a method's exit.
package androidx.fragment.app;

public final class l_2 {
    public static String c(String before, Object value, String after) {
        return before + value + after;
    }

    public static String d(StringBuilder builder, int value, String after) {
        return builder.append(value).append(after).toString();
    }

    public static void e(long start, String className, String methodName, Object result) {
        timing.MethodTimer.logExit(className, methodName, System.currentTimeMillis() - start, result);
    }
}
