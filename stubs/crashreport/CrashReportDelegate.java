// Stand-in for the check that crash reporting (Crashlytics) is usable; the stand-in reporter in
// stubs/com/google/firebase/crashlytics always is.
package crashreport;

public final class CrashReportDelegate {
    public static boolean isAvailable() {
        return true;
    }
}
