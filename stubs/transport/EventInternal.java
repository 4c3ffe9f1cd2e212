// Stand-in for Google datatransport's EventInternal (R8 merged the scheduler lambda that uses it into
// ui.dialog.FileTaskRunnable).
package transport;

public abstract class EventInternal {
}
