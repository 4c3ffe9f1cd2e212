// Stand-in for Google datatransport's TransportContext (a library internal merged into
// app/billing/tasks, markdown/TaskCallback and ui.dialog.FileTaskRunnable, dead library branches):
// getBackendName names the backend.
package transport;

import transportapi.SendPriority;

public abstract class TransportContext {
    public abstract String getBackendName();

    /**
     * Keeps the old priority, unlike the library.
     */
    public TransportContext withPriority(SendPriority priority) {
        return this;
    }
}
