// Stand-in for Google datatransport's SynchronizationGuard (a library internal merged into app/billing/tasks,
// markdown/TaskCallback, app/home/actions/HomeCallbacks and ui/dialog/FileTaskRunnable).
package sync;

public interface SyncGuard {
    interface CriticalSection {
        Object execute();
    }

    Object runCriticalSection(CriticalSection criticalSection);
}
