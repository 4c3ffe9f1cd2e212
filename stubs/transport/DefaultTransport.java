// Stand-in for Google datatransport's TransportImpl (a library internal merged into app/billing/tasks).
package transport;

import transportapi.EventTransport;

public class DefaultTransport<T> implements EventTransport<T> {
    public TransportContext context;
}
