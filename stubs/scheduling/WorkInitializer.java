// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package scheduling;

import transport.TransportContext;

public class WorkInitializer {
    public EventStore eventStore;
    public Scheduler scheduler;

    public interface EventStore {
        Iterable<TransportContext> loadActiveContexts();
    }

    public interface Scheduler {
        void schedule(TransportContext context, int attempt);
    }
}
