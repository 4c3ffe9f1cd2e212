// Stand-in for Crashlytics' StaticSessionData (a library internal merged into app/billing/tasks).
package reports;

public class SessionData {
}
