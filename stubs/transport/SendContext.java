// Stand-in for Google datatransport's TransportContext (a library internal merged into app/billing/tasks).
package transport;

import transportapi.SendPriority;

public class SendContext {
    public SendContext withPriority(SendPriority priority) {
        return this;
    }
}
