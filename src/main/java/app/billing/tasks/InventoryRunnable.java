/*
 * Runs one of two billing steps on a BillingManager: kind 0 reports setup completion and then
 * queries purchases, and any other kind issues the asynchronous in-app purchase query.
 */
package app.billing.tasks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

import timber.log.Timber;

public final class InventoryRunnable implements Runnable {
  public final int kind;

  public final BillingManager manager;

  public InventoryRunnable(BillingManager manager, int kind) {
    this.kind = kind;
    this.manager = manager;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        BillingManager manager = this.manager;
        BillingManager.UpdateListener listener = manager.listener;
        // The listener is optional; the query still starts when none is set.
        if (listener != null) {
          listener.onSetupFinished();
        }
        Timber.d("Setup successful. Querying inventory.");
        manager.queryPurchases();
        return;
      }
      default: {
        BillingManager manager = this.manager;
        BillingClient client = manager.billingClient;
        if (client != null) {
          long startTime = System.currentTimeMillis();
          // The start time travels with the listener so later callbacks can log elapsed time for
          // both queries.
          PurchaseQueryListener queryListener = new PurchaseQueryListener(startTime, client, manager);
          // Only in-app products are queried here; PurchaseQueryListener follows up with the
          // subscription query.
          client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), queryListener);
        }
        return;
      }
    }
  }
}
