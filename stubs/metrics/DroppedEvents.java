// Stand-in for Google datatransport's LogEventDropped (a library internal merged into app/billing/tasks).
package metrics;

public class DroppedEvents {
    public static class Reason {
        public int number;
    }
}
