/*
 * Provides two ready instances of one class that keeps no state. ACKNOWLEDGE, passed as the
 * acknowledgement listener, only logs the result, and HAS_ROWS, passed as a cursor function,
 * answers whether the cursor is non-empty.
 */
package app.billing.tasks;

import android.database.Cursor;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import eventstore.EventStore;
import timber.log.Timber;

/**
 * Callbacks that need no state: ACKNOWLEDGE logs the answer to a purchase acknowledgement, HAS_ROWS
 * tells whether a cursor holds any row.
 */
public final class StaticCallbacks implements AcknowledgePurchaseResponseListener, EventStore.CursorFunction {
    public static final StaticCallbacks ACKNOWLEDGE = new StaticCallbacks();
    public static final StaticCallbacks HAS_ROWS = new StaticCallbacks();

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Timber.d("Acknowledge purchase result: %s", billingResult);
    }

    @Override
    public Object apply(Cursor cursor) {
        // Returns a boxed Boolean: a cursor with zero rows gives false, and one with one or more
        // rows gives true.
        return cursor.getCount() > 0;
    }
}
