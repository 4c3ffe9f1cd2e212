// Stand-in for Crashlytics' native component (a library internal merged into app/billing/tasks).
package nativecrash;

import reports.SessionData;

public interface NativeComponent {
    void openSession(String sessionId, String generator, long startedAt, SessionData sessionData);
}
