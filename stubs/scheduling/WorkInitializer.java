// Stand-in for Google datatransport's WorkInitializer (a library internal merged into
// markdown/TaskCallback, dead library branches).
package scheduling;

import eventstore.EventStore;
import transport.TransportContext;

public class WorkInitializer {
    public EventStore eventStore;
    public Scheduler scheduler;

    public interface Scheduler {
        void schedule(TransportContext context, int attempt);
    }
}
