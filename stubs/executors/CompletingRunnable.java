// Stand-in for a Firebase concurrent scheduling lambda (a library internal merged into app/billing/tasks).
package executors;

public class CompletingRunnable implements Runnable {
    /**
     * Drops its arguments and runs nothing; the library runs the task.
     */
    public CompletingRunnable(DelegatingExecutor executor, Runnable runnable, ScheduledFutureWrapper.Completer completer, int kind) {
    }

    @Override
    public void run() {
    }
}
