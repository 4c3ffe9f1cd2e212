// Stand-in for Google datatransport's DefaultScheduler critical section (persist the event, then
// schedule its upload), which R8 placed under this app name. Nothing here stores or uploads.
package app.home.actions;

public final class EventRunnable implements Runnable {
    public EventRunnable(f2.a_2 scheduler, a2.p_2 context, a2.l_2 event, int type) {
    }

    @Override
    public void run() {
    }
}
