// Stand-in for Google datatransport's DefaultScheduler critical section (persist the event, then
// schedule its upload), which R8 placed under this app name. Nothing here stores or uploads.
package app.home.actions;

import scheduling.DefaultScheduler;
import sync.SyncGuard;
import transport.EventInternal;
import transport.TransportContext;

public final class EventRunnable implements SyncGuard.CriticalSection {
    public EventRunnable(DefaultScheduler scheduler, TransportContext context, EventInternal event, int type) {
    }

    @Override
    public Object execute() {
        return null;
    }
}
