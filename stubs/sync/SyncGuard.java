// Stand-in for Google datatransport's SynchronizationGuard (a library internal merged into app/billing/tasks,
// markdown/TaskCallback and app/home/actions/HomeCallbacks).
package sync;

public interface SyncGuard {
    interface CriticalSection {
        Object execute();
    }
}
