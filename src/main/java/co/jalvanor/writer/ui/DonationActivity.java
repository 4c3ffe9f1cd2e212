/*
 * Builds the screen, connects all six price views to onPriceClick and creates a BillingManager,
 * which starts connecting at once. When BillingManager's listener is told that setup finished,
 * onSetupFinished asks billing for the details of the six products and passes the answer to a
 * TaskCallback. A tap buys only when the price view carries ProductDetails as its tag, and
 * onDestroy ends the billing connection.
 */
package co.jalvanor.writer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import app.billing.tasks.BillingManager;
import base.BaseActivity;
import co.jalvanor.writer.R;
import databinding.DonationBinding;
import markdown.TaskCallback;

/**
 * Lists the six donation products with their prices from billing; tapping a price buys it.
 */
public final class DonationActivity extends BaseActivity implements BillingManager.UpdateListener {
    public static final int DEFAULT_STATE = 0;
    public static final String[] PRODUCT_IDS = {"writer.premium.coffee", "writer.premium.dinner", "writer.premium.pizza",
            "writer.premium.toast", "writer.premium.beer", "writer.premium.coke"};

    public DonationBinding binding;
    public BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DonationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setViewState(DEFAULT_STATE);
        for (TextView price : new TextView[]{binding.coffeePrice, binding.dinnerPrice, binding.pizzaPrice,
                binding.toastPrice, binding.beerPrice, binding.cokePrice}) {
            price.setOnClickListener(this::onPriceClick);
        }
        billingManager = new BillingManager(this, this);
    }

    /** 0 while the products load, 1 once their prices are shown, 2 when there are none. */
    public void setViewState(int state) {
        // Only state 0 shows the loading view; every other value hides it.
        findViewById(R.id.donation_loading).setVisibility(state == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSetupFinished() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : PRODUCT_IDS) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
        }
        // All six ids go into one request, each as an INAPP product.
        billingManager.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new TaskCallback(this, 1));
    }

    private void onPriceClick(View view) {
        // A view with no tag, or with a tag of another type, ignores the tap.
        if (view.getTag() instanceof ProductDetails) {
            billingManager.buy(this, (ProductDetails) view.getTag());
        }
    }

    @Override
    protected void onDestroy() {
        // Ended before super, so the billing connection closes while the activity still exists.
        billingManager.destroy();
        super.onDestroy();
    }
}
