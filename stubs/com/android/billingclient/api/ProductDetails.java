// Stand-in for Google Play Billing's ProductDetails (the library is not served here): reads the
// product JSON (productId, oneTimePurchaseOfferDetails.formattedPrice).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    private final String json;
    private final JSONObject parsed;

    public ProductDetails(String jsonString) throws JSONException {
        this.json = jsonString;
        this.parsed = new JSONObject(jsonString);
    }

    public String getProductId() {
        return parsed.optString("productId");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = parsed.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject offer;

        OneTimePurchaseOfferDetails(JSONObject offer) {
            this.offer = offer;
        }

        public String getFormattedPrice() {
            return offer.optString("formattedPrice");
        }
    }

    @Override
    public String toString() {
        // In this stub the text holds only the raw JSON, while Play Billing's
        // ProductDetails.toString also lists fields it parsed from it.
        return "ProductDetails{jsonString='" + json + "'}";
    }
}
