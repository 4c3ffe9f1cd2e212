// Stand-in for Google datatransport's Transport (a library internal merged into app/billing/tasks).
package transportapi;

public interface EventTransport<T> {
}
