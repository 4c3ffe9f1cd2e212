// Stand-in for Google datatransport's DefaultScheduler (R8 merged its schedule lambda into
// ui.dialog.FileTaskRunnable): only the members that lambda reads.
package scheduling;

import java.util.logging.Logger;

import backends.TransportBackend;
import sync.SyncGuard;

public final class DefaultScheduler {
    /** The backend registry: get(name) gives the backend or null. */
    public interface BackendRegistry {
        TransportBackend get(String name);
    }

    public BackendRegistry backendRegistry;
    public SyncGuard guard;
    public final Logger logger = Logger.getLogger("DefaultScheduler");
}
