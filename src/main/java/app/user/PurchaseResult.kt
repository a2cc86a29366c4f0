/*
 * Lists the outcomes that BillingManager maps billing response codes to; only Purchased carries
 * data, the purchase itself.
 */
package app.user

import com.android.billingclient.api.Purchase

sealed class PurchaseResult {
    class Purchased(val purchase: Purchase) : PurchaseResult()
    class ServiceDisconnected : PurchaseResult()
    class ServiceUnavailable : PurchaseResult()
    class BillingUnavailable : PurchaseResult()
    class ItemUnavailable : PurchaseResult()
    class DeveloperError : PurchaseResult()
    class FeatureNotSupported : PurchaseResult()
    class ItemNotOwned : PurchaseResult()
    class Timeout : PurchaseResult()
    class UserCanceled : PurchaseResult()
    class ItemAlreadyOwned : PurchaseResult()
    /**
     * Covers OK without a purchased purchase, ERROR, and any code not listed.
     */
    class UnknownResult : PurchaseResult()
}
