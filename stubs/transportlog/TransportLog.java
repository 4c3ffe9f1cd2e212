// Stand-in for Google datatransport's Logging (a library internal merged into app/billing/tasks).
package transportlog;

public final class TransportLog {
    public static void warn(String tag, String format, Object arg) {
    }
}
