// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the library is not served here).
package com.android.billingclient.api;

import java.util.List;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
