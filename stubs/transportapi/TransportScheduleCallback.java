// Stand-in for Google datatransport's TransportScheduleCallback (R8 merged the scheduler lambda that
// uses it into ui.dialog.FileTaskRunnable).
package transportapi;

public interface TransportScheduleCallback {
    void onSchedule(Exception error);
}
