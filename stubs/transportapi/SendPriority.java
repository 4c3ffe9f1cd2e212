// Stand-in for Google datatransport's Priority (a library internal merged into app/billing/tasks).
package transportapi;

public enum SendPriority {
    HIGHEST
}
