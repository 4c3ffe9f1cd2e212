// Stand-in for Crashlytics' CrashlyticsReport (a library internal merged into app/billing/tasks).
package reports;

public class ReportPayload {
}
