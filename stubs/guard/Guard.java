// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package guard;

public interface Guard {
    interface CriticalSection {
        Object execute();
    }
}
