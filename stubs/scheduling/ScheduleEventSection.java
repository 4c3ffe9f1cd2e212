// Stand-in for Google datatransport's DefaultScheduler critical section (persist the event, then
// schedule its upload). Nothing here stores or uploads.
package scheduling;

import sync.SyncGuard;
import transport.EventInternal;
import transport.TransportContext;

public final class ScheduleEventSection implements SyncGuard.CriticalSection {
    public ScheduleEventSection(DefaultScheduler scheduler, TransportContext context, EventInternal event, int type) {
    }

    @Override
    public Object execute() {
        return null;
    }
}
