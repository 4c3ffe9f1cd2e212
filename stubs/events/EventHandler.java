// Stand-in for Firebase components' EventHandler (a library internal merged into app/billing/tasks).
package events;

public interface EventHandler {
    void handle(Event event);
}
