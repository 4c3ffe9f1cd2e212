// Stand-in for Google datatransport's SQLiteEventStore (a library internal merged into app/billing/tasks
// and app/home/actions/HomeCallbacks).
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

    public static Object withCursor(Cursor cursor, CursorFunction function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public void recordNextCallTime(TransportContext context, long time) {
    }

    public void recordSuccess(Iterable events) {
    }

    public void recordLogEventDropped(long count, DroppedEvents.Reason reason, String logSource) {
    }
}
