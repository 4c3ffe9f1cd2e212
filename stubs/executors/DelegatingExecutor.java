// Stand-in for Firebase concurrent's DelegatingScheduledExecutorService (a library internal merged into app/billing/tasks).
package executors;

import java.util.concurrent.ScheduledExecutorService;

public class DelegatingExecutor {
    public ScheduledExecutorService scheduledExecutor;
}
