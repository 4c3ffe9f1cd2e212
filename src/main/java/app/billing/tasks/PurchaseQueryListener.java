/*
 * Serves three unrelated callbacks through the same three fields, whose meaning depends on the
 * method called. As a purchases listener it takes the in-app query result and chains a
 * subscription query that later receives the merged list. As a database operation it adds a
 * dropped-event count to a row keyed by log source and reason. As a critical section it records
 * when a transport context may next be called.
 */
package app.billing.tasks;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import eventstore.EventStore;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import metrics.DroppedEvents;

import sync.SyncGuard;

import transport.TransportContext;

import transportapi.PayloadEncoding;

import upload.Uploader;

public final class PurchaseQueryListener implements PurchasesResponseListener, SyncGuard.CriticalSection, EventStore.Operation {
    /**
     * Holds the query start time for the purchase listener, the dropped-event count in apply, or
     * the delay added to the uploader clock in execute.
     */
    public final long startTime;

    public final Object target;

    public final Object manager;

    /**
     * Stores the arguments as given; the types they must have depend on whether apply or execute
     * is called later.
     */
    public PurchaseQueryListener(Object target, Object manager, long startTime) {
        this.target = target;
        this.manager = manager;
        this.startTime = startTime;
    }

    @Override
    public Object apply(Object sqLiteDatabase) {
        String logSource = (String)this.target;
        DroppedEvents.Reason reason = (DroppedEvents.Reason)this.manager;
        long eventsDropped = this.startTime;
        SQLiteDatabase db = (SQLiteDatabase)sqLiteDatabase;
        PayloadEncoding encoding = EventStore.DEFAULT_ENCODING;
        // Looks for an existing row for this source and reason, then inserts a new row or adds to
        // its count. For example, dropping 3 and then 2 events for the same pair leaves
        // events_dropped_count at 5.
        if (!(Boolean) EventStore.withCursor(db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", new String[]{logSource, Integer.toString(reason.number)}), StaticCallbacks.HAS_ROWS)) {
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", Integer.valueOf(reason.number));
            values.put("events_dropped_count", Long.valueOf(eventsDropped));
            db.insert("log_event_dropped", null, values);
        } else {
            db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + eventsDropped + " WHERE log_source = ? AND reason = ?", new String[]{logSource, Integer.toString(reason.number)});
        }
        return null;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        long startTime = this.startTime;
        BillingClient client = (BillingClient)this.target;
        BillingManager billingManager = (BillingManager)this.manager;
        Timber.i(new StringBuilder("Querying purchases elapsed time: ").append(System.currentTimeMillis() - startTime).append("ms").toString());
        // Copies the in-app list into a mutable ArrayList so the subscription callback can append
        // to it. This result's response code is not checked here; it is passed on for the callback
        // to check.
        ArrayList purchases = new ArrayList<>(list);
        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        builder.setProductType(BillingClient.ProductType.SUBS);
        client.queryPurchasesAsync(builder.build(), new SubscriptionQueryCallback(startTime, purchases, billingManager, billingResult));
    }

    @Override
    public Object execute() {
        Uploader target = (Uploader)this.target;
        TransportContext sendContext = (TransportContext)this.manager;
        long delay = this.startTime;
        // The next call time is the uploader clock plus the delay, for example 1000 plus 500 gives
        // 1500.
        target.eventStore.recordNextCallTime(sendContext, target.clock.getTime() + delay);
        return null;
    }

    public PurchaseQueryListener(long startTime, BillingClient target, BillingManager manager) {
        this.startTime = startTime;
        this.target = target;
        this.manager = manager;
    }
}
