// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package reports;

import java.util.concurrent.ExecutorService;

public final class ReportExecutors {
    public static ExecutorService EXECUTOR;
}
