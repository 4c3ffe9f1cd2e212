// Stand-in for a Google datatransport / Firebase library internal merged into markdown/TaskCallback (dead library branches).
package reports;

import java.io.File;

public class ReportFile {
    public ReportPayload getReport() {
        return null;
    }

    public File getFile() {
        return null;
    }
}
