// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package deferred;

public interface Provider {
    Object get();
}
