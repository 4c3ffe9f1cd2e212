// Stand-in for Google datatransport's TransportBackend (R8 merged the scheduler lambda that uses it
// into ui.dialog.FileTaskRunnable): decorate prepares an event for the backend.
package backends;

import transport.EventInternal;

public interface TransportBackend {
    EventInternal decorate(EventInternal event);
}
