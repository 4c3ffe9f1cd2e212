/*
 * Wraps a Play Billing client. The constructor builds the client with this object as the purchase
 * listener and starts the connection, and a successful setup runs an InventoryRunnable on the
 * calling thread. onPurchasesUpdated records every reported purchase, raises the static premium
 * flag for purchased ones and runs a DispatchRunnable for each one not yet acknowledged. Callers
 * query with queryPurchases, buy with buy, and end the connection with destroy; after that, buy
 * does nothing.
 */
package app.billing.tasks;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Owns the Play Billing connection: connects, tells the listener when set up, queries the owned
 * purchases, buys products and acknowledges new purchases.
 */
public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /** True once a purchased product was seen (see ViewUtils.isPremium). */
    public static volatile boolean premium;

    public BillingClient billingClient;
    public UpdateListener listener;
    public final List<Purchase> purchases = new ArrayList<>();

    public interface UpdateListener {
        void onSetupFinished();
    }

    public BillingManager(Context context, UpdateListener listener) {
        this.listener = listener;
        // The same instance is both the purchase listener passed to the builder and the connection
        // listener passed to startConnection.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // run() is called directly, so the inventory work happens on the thread that delivered
            // the setup result; any other response code skips it.
            new InventoryRunnable(this, 0).run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; nothing here restarts the connection.
        Timber.d("Billing service disconnected");
    }

    public void queryPurchases() {
        new InventoryRunnable(this, 1).run();
    }

    public void buy(Activity activity, ProductDetails productDetails) {
        if (billingClient == null) {
            return;
        }
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A failed update, or one with no list, changes neither purchases nor premium.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            Timber.d("Purchases not updated: %s", billingResult);
            return;
        }
        for (Purchase purchase : list) {
            // Every purchase of an OK update is appended, pending ones too, and a purchase
            // reported in two updates is appended twice.
            purchases.add(purchase);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // premium is only ever set to true in this class; a purchase that is still pending
                // leaves it as it was.
                premium = true;
                if (!purchase.isAcknowledged()) {
                    new DispatchRunnable(purchase, this, 0).run();
                }
            }
        }
    }

    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            // Nulling the client makes later buy calls return at once and makes a second destroy
            // do nothing.
            billingClient = null;
        }
    }
}
