// Stand-in for Play Billing's com.android.billingclient.api.PurchaseHistoryRecord (the SkuDetails-era API;
// Play Billing is a store service that can't be had here). See BillingClient for how it answers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** The newest purchase of one SKU, as purchase history lists it: its receipt JSON and signature. */
public final class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + originalJson;
    }
}
