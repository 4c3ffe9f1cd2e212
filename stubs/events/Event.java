// Stand-in for Firebase components' Event (a library internal merged into app/billing/tasks).
package events;

public class Event {
}
