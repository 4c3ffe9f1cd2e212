// Stand-in for Google datatransport's DefaultScheduler under its minified name (R8 merged its
// schedule lambda into ui.dialog.FileTaskRunnable): only the members that lambda reads.
package f2;

import java.util.logging.Logger;

public final class a_2 {
    /** The backend registry: a(name) gives the backend or null. */
    public interface BackendRegistry {
        b2.l_2 a(String name);
    }

    /** The synchronization guard: f runs a critical section. */
    public interface SynchronizationGuard {
        Object f(Runnable criticalSection);
    }

    public BackendRegistry c;
    public SynchronizationGuard e;
    public final Logger f = Logger.getLogger("DefaultScheduler");
}
