// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package scheduling;

public class Uploader {
    public MetricsStore metricsStore;

    public interface MetricsStore {
        void reset();
    }
}
