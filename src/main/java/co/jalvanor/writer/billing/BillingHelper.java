/*
 * Tracks one connection to Play's billing service. SetupConnection fills service and setupDone
 * when the binding connects and reports success to its listener, unless the helper was disposed
 * first. A pending purchase is held as listener, and handleActivityResult hands it the outcome
 * exactly once. Only the application context is kept, so the helper holds no activity.
 */
package co.jalvanor.writer.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The older version's helper for Play's in-app billing service. DirListActivity sets it up
 * (binding the service, or reporting it missing) and tears it down itself.
 */
public final class BillingHelper {
    public boolean debugLog;
    public boolean setupDone;
    public boolean disposed;
    public Context context;
    public ServiceConnection serviceConnection;
    public IBinder service;
    public OnPurchaseFinishedListener listener;
    final String publicKey;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void checkNotDisposed() {
        if (disposed) {
            // Used as a guard: once disposed is true, it throws IllegalStateException instead of
            // returning.
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /** Passes a purchase's result to its listener; false when no purchase of this helper is pending. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (disposed || listener == null) {
            return false;
        }
        OnPurchaseFinishedListener pending = listener;
        // Cleared before the callback, so each pending purchase is answered only once, even if the
        // callback starts another purchase. RESULT_OK (-1) maps to code 0 and any other result
        // maps to 1; for example, RESULT_CANCELED (0) gives code 1 with the message "Purchase
        // result 0".
        listener = null;
        pending.onPurchaseFinished(new BillingResult(resultCode == Activity.RESULT_OK ? 0 : 1, "Purchase result " + resultCode));
        return true;
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result);
    }

    /** The connection to the billing service: setup is done once the service is bound. */
    public static final class SetupConnection implements ServiceConnection {
        private final BillingHelper helper;
        private final OnSetupFinishedListener setupListener;

        public SetupConnection(BillingHelper helper, OnSetupFinishedListener setupListener) {
            this.helper = helper;
            this.setupListener = setupListener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection that arrives after disposal is ignored, leaving service and setupDone
            // as they were.
            if (helper.disposed) {
                return;
            }
            helper.service = binder;
            helper.setupDone = true;
            if (setupListener != null) {
                setupListener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is dropped; setupDone keeps its value.
            helper.service = null;
        }
    }
}
