// Stand-in for Play Billing's com.android.billingclient.api.BillingClient (the SkuDetails-era API).
// Play Billing is a store service that can't be had here, so this is a store that answers unpaid:
// it connects, lists the SKUs it is asked for, and every purchase flow ends without a purchase
// (USER_CANCELED). Only a test's own call, BillingClient.approveNextPurchaseForTest(), makes the
// next purchase flow deliver a purchase. Nothing is fetched or sent; every answer is posted to the
// main looper, as the real client answers on the UI thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Price currency of the listed SKUs. */
    private static final String CURRENCY = "JPY";
    private static final Pattern DIGITS = Pattern.compile("(\\d+)(?!.*\\d)");

    // The store: purchases made (through the test hook) and those not consumed yet. Shared by all
    // clients of the process, as the real store is shared by the app's clients.
    private static final Object LOCK = new Object();
    private static boolean approveNextPurchase;
    private static int orderCount;
    private static final Map<String, Purchase> latestPurchaseBySku = new LinkedHashMap<>();
    private static final Map<String, Purchase> unconsumedByToken = new LinkedHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(context, listener);
        }
    }

    // Test hooks

    /**
     * Test hook: the next launchBillingFlow (of any client) ends with a purchase of its SKU
     * instead of USER_CANCELED. Nothing else in the app or in this stand-in sets it.
     */
    public static void approveNextPurchaseForTest() {
        synchronized (LOCK) {
            approveNextPurchase = true;
        }
    }

    /** Test hook: forgets every purchase and an armed approval. */
    public static void resetStoreForTest() {
        synchronized (LOCK) {
            approveNextPurchase = false;
            latestPurchaseBySku.clear();
            unconsumedByToken.clear();
        }
    }

    // Client

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Lists each asked SKU as an available product. Its price comes from the SKU id itself: the
     * last number in the id, in yen ("coin_480" costs 480 JPY); an id without a number is free.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            list.add(skuDetails(sku, params.getSkuType()));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * Opens the (absent) purchase screen: returns OK, then tells the PurchasesUpdatedListener
     * that the user cancelled, unless a test armed approveNextPurchaseForTest().
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        String sku = params.getSkuDetails().getSku();
        Purchase purchase = null;
        synchronized (LOCK) {
            if (approveNextPurchase) {
                approveNextPurchase = false;
                purchase = newPurchase(sku);
                latestPurchaseBySku.put(sku, purchase);
                unconsumedByToken.put(purchase.getPurchaseToken(), purchase);
            }
        }
        if (purchase != null) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    /** Consumes a purchase that the store delivered and nobody consumed yet; else ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            mainHandler.post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), token));
            return;
        }
        boolean owned;
        synchronized (LOCK) {
            owned = unconsumedByToken.remove(token) != null;
        }
        BillingResult result = owned
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        mainHandler.post(() -> responseListener.onConsumeResponse(result, token));
    }

    /** The newest purchase of each SKU ever delivered (consumed or not): none unless a test approved one. */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (LOCK) {
                for (Purchase purchase : latestPurchaseBySku.values()) {
                    try {
                        records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        mainHandler.post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    /** The current purchases: those the store delivered (approved by a test) and nobody consumed yet. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (LOCK) {
                purchases.addAll(unconsumedByToken.values());
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    // Private

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static SkuDetails skuDetails(String sku, String type) {
        long yen = 0;
        Matcher m = DIGITS.matcher(sku);
        if (m.find()) {
            try {
                yen = Long.parseLong(m.group(1));
            } catch (NumberFormatException ignored) {
                yen = 0;
            }
        }
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("title", sku)
                    .put("description", sku)
                    .put("price", "\u00a5" + yen)
                    .put("price_amount_micros", yen * 1_000_000L)
                    .put("price_currency_code", CURRENCY);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called with LOCK held. */
    private Purchase newPurchase(String sku) {
        orderCount++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STAND-IN-" + orderCount)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false);
            // There is no store key here: the signature only marks the receipt as the stand-in's.
            return new Purchase(json.toString(), "stand-in-unsigned-" + orderCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
