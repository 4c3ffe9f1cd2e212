// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package retries;

public final class Retries {
    public interface Function {
        Object apply(Object input);
    }
}
