// Stand-in for a Firebase concurrent scheduling lambda (a library internal merged into app/billing/tasks).
package executors;

import java.util.concurrent.Callable;

public class CompletingTask implements Callable {
    /**
     * Returns null without calling the callable.
     */
    public CompletingTask(DelegatingExecutor executor, Callable callable, ScheduledFutureWrapper.Completer completer) {
    }

    @Override
    public Object call() {
        return null;
    }
}
