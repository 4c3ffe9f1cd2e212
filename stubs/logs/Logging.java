// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package logs;

public final class Logging {
    /**
     * Logs nothing, unlike the library.
     */
    public static void debug(String tag, String format, Object arg) {
    }

    public static void trace(String tag, String format, Object arg) {
    }

    public static void error(String tag) {
    }
}
