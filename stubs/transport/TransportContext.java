// Stand-in for Google datatransport's TransportContext (a library internal merged into
// markdown/TaskCallback and ui.dialog.FileTaskRunnable, dead library branches): getBackendName names
// the backend.
package transport;

public abstract class TransportContext {
    public abstract String getBackendName();
}
