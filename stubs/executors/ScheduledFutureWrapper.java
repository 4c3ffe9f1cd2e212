// Stand-in for Firebase concurrent's DelegatingScheduledFuture (a library internal merged into app/billing/tasks).
package executors;

import java.util.concurrent.ScheduledFuture;

public class ScheduledFutureWrapper {
    public interface Completer {
    }

    public interface Resolver extends Completer {
        void set(Object value);

        void setException(Throwable throwable);
    }

    public interface Scheduler {
        ScheduledFuture schedule(Completer completer);
    }
}
