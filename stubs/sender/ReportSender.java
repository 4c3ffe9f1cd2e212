// Stand-in for Crashlytics' ReportQueue (a library internal merged into app/billing/tasks).
package sender;

import reports.ReportPayload;
import transportapi.EventTransport;

public class ReportSender {
    public EventTransport<ReportPayload> transport;
}
