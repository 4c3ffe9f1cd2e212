package app.billing.tasks;

import android.text.TextUtils;

import androidx.fragment.app.x_2;

import billingapi.BillingClientCore;
import billingapi.ClientCall;
import billingapi.Result;
import billingapi.Results;
import billingapi.TimeoutCallback;

import billingutil.BillingHelper;
import billingutil.EmptyList;
import billingutil.ListFactories;
import billingutil.ListFactory;

import logging.AppLog;

/**
 * kind 0 finishes setup and starts the query. Any other kind queries in-app purchases, with
 * subscriptions chained on afterwards.
 */
public final class InventoryRunnable implements Runnable {
  public final int kind;

  public final BillingManager manager;

  public InventoryRunnable(BillingManager manager, int n) {
    this.kind = n;
    this.manager = manager;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        BillingManager manager = this.manager;
        BillingManager.UpdateListener listener = manager.listener;
        if (listener != null) {
          // The listener hears about setup before the inventory query begins.
          listener.onSetupFinished();
        }
        AppLog.TREE.debug("Setup successful. Querying inventory.");
        manager.queryPurchases();
        return;
      }
      default: {
        BillingManager manager = this.manager;
        x_2 client = manager.billingClient;
        // With no client, no query is made and no callback runs.
        if (client != null) {
          long l = System.currentTimeMillis();
          PurchaseQueryListener queryListener = new PurchaseQueryListener(l, client, manager);
          BillingClientCore clientImpl = (BillingClientCore) client;
          Result result;
          if (!clientImpl.isReady()) {
            result = Results.NOT_READY;
          } else if (TextUtils.isEmpty("inapp")) {
            int flags = BillingHelper.DEFAULT_FLAGS;
            result = Results.MISSING_PRODUCT_TYPE;
          } else {
            // A non-null return means the result arrives later through queryListener. Otherwise
            // the failure is reported with an empty list, which still goes on to the subscription
            // query.
            if (clientImpl.submitAsync(new ClientCall(clientImpl, "inapp", queryListener, 1), 30000L,
                new TimeoutCallback(queryListener, 0), clientImpl.getUiHandler()) != null) {
              return;
            }
            result = clientImpl.connectionResult();
          }
          ListFactory factory = ListFactories.DEFAULT;
          queryListener.onQueryPurchasesResponse(result, EmptyList.INSTANCE);
        }
        return;
      }
    }
  }
}
