// Stand-in for Google datatransport's Uploader (a library internal merged into app/billing/tasks,
// markdown/TaskCallback and app/home/actions/HomeCallbacks).
package upload;

import eventstore.EventStore;
import transport.TransportContext;

public class Uploader {
    public EventStore eventStore = new EventStore();
    public EventStore clientHealthMetricsStore = eventStore;
    public Clock clock = System::currentTimeMillis;

    public interface Clock {
        long getTime();
    }

    /**
     * Uploads nothing, unlike the library.
     */
    public void upload(TransportContext context, int attempt) {
    }
}
