// Stand-in for Google datatransport's LogEventDropped (a library internal merged into app/billing/tasks
// and app/home/actions/HomeCallbacks).
package metrics;

public class DroppedEvents {
    /** Why an event was dropped. */
    public enum Reason {
        INVALID_PAYLOD(5);

        public final int number;

        Reason(int number) {
            this.number = number;
        }
    }
}
