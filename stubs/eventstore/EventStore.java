// Stand-in for Google datatransport's SQLiteEventStore (a library internal merged into app/billing/tasks,
// markdown/TaskCallback and app/home/actions/HomeCallbacks).
package eventstore;

import android.database.Cursor;

import metrics.DroppedEvents;
import transport.TransportContext;
import transportapi.PayloadEncoding;

public class EventStore {
    public static final PayloadEncoding DEFAULT_ENCODING = new PayloadEncoding();

    public interface Operation {
        Object apply(Object database);
    }

    public interface CursorFunction {
        Object apply(Cursor cursor);
    }

    public interface Function {
        Object apply(Object input);
    }

    /** A stored metadata entry. */
    public static class Entry {
        public Entry(String key, String value, Object extra) {
        }
    }

    public static Object withCursor(Cursor cursor, CursorFunction function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Always empty, where the library reads the stored contexts.
     */
    public Iterable<TransportContext> loadActiveContexts() {
        return java.util.Collections.emptyList();
    }

    /**
     * These record calls store nothing, unlike the library.
     */
    public void recordNextCallTime(TransportContext context, long time) {
    }

    public void recordSuccess(Iterable events) {
    }

    public void recordLogEventDropped(long count, DroppedEvents.Reason reason, String logSource) {
    }

    public void resetClientMetrics() {
    }
}
