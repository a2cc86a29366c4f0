/*
 * Describes the app's REST calls as small objects: each nested request supplies a path and, where
 * it differs from the defaults, an HTTP method, a version segment and a JSON body. The url
 * property joins the base API URL, "api/", the version and the path. send() passes that URL, the
 * method and the body to ApiRequest2 and returns its response unchanged. Every property is a
 * getter, so its value is rebuilt on each access, and a new call only overrides the pieces it
 * changes from DefaultRequest.
 */
package app.coin

import app.model.Rank
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.new_backend.ApiResponse
import org.json.JSONObject

/**
 * The private constructor lets only the classes nested here extend ApiRequest, so the set of
 * request types is fixed to the ones declared below.
 */
abstract class ApiRequest private constructor() {
    /**
     * Placed between "api/" and the path, so it must end with a slash; the premium requests
     * override it with "v2.1/".
     */
    open val version: String
        get() = "v2/"

    /**
     * Method
     * @return HttpMethod
     */
    open val method: HttpMethod
        get() = HttpMethod.GET

    /**
     * JSON Body
     * @return JSONObject
     */
    open val body: JSONObject?
        get() = JSONObject()

    /**
     * Path
     * @return String
     */
    abstract val path: String?

    /**
     * URL
     * @return String
     */
    val url: String
        get() {
            // No separators are inserted, so each part carries its own trailing slash: version
            // "v2/" and path "coin/5/purchase/open" give the base URL followed by
            // "api/v2/coin/5/purchase/open".
            return baseUrl + version + path
        }

    /**
     * Reads url, method and body once per call; GET requests still pass the default empty
     * JSONObject, not null.
     */
    suspend fun send(): ApiResponse? {
        val request = ApiRequest2(url, method)
        return request.execute(body)
    }

    /**
     * Evaluated on every url access, so requests built earlier pick up a changed base URL too.
     */
    private val baseUrl: String
        get() = ButaimeguriApplication.getBaseApiUrl() + "api/"

    /**
     * Base of all concrete requests; its empty path points at the version root, such as base +
     * "api/v2/".
     */
    open class DefaultRequest : ApiRequest() {
        override val path: String?
            get() = ""
    }

    open class CoinRequest : DefaultRequest() {
        override val path: String?
            get() = "coin"
    }

    /**
     * Opens a purchase of coin id with PUT; the body carries the price under "price" and priceUnit
     * under "price_unit".
     */
    open class CoinPurchaseOpenRequest(
        id: Int,
        price: Float,
        priceUnit: String
    ) : DefaultRequest() {
        /**
         * Set in init below; Kotlin requires each val declared without an initializer to be
         * assigned there.
         */
        private val id: Int

        /**
         * アイテムの金額
         */
        private val price: Float

        /**
         * アイテムの金額の単位
         */
        private val currencyCode: String

        override val path: String?
            get() = "coin/$id/purchase/open"

        override val method: HttpMethod
            get() = HttpMethod.PUT

        override val body: JSONObject?
            get() {
                val json = JSONObject()
                json.put("price", price)
                json.put("price_unit", currencyCode)
                return json
            }

        /**
         * コンストラクタ
         *
         * @param id        購入するコインのID
         * @param price     アイテムの金額
         * @param priceUnit アイテムの金額の単位
         */
        init {
            this.id = id
            this.price = price
            this.currencyCode = priceUnit
        }
    }

    /**
     * Closes a purchase with PUT, passing the tracking ID, receipt and signature through unchanged
     * in the body.
     */
    open class CoinPurchaseCloseRequest(
        id: Int,
        trackingId: String,
        receipt: String,
        signature: String
    ) : DefaultRequest() {
        private val id: Int

        /**
         * Tracking ID
         */
        private val trackingId: String

        /**
         * Receipt Data
         */
        private val receipt: String

        /**
         * Signature Data
         */
        private val signature: String

        /**
         * For id 5 this is "coin/5/purchase/close".
         */
        override val path: String?
            get() = ("coin/" + id.toString() + "/purchase/close")

        override val method: HttpMethod
            get() = HttpMethod.PUT

        override val body: JSONObject
            get() {
                val json = JSONObject()
                json.put("tracking_id", trackingId)
                json.put("receipt", receipt)
                json.put("signature", signature)
                return json
            }

        /**
         * コンストラクタ
         *
         * @param id         購入OK通知するコインE ID
         * @param trackingId Receipt Tracking ID
         * @param receipt    Receipt Data
         * @param signature  Signature Data
         */
        init {
            this.id = id
            this.trackingId = trackingId
            this.receipt = receipt
            this.signature = signature
        }
    }

    /**
     * Cancel step of the purchase flow: only the tracking ID goes in the body.
     */
    open class CoinPurchaseCancelRequest(
        id: Int,
        trackingId: String
    ) : DefaultRequest() {
        private val id: Int

        /**
         * Tracking ID
         */
        private val trackingId: String

        override val path: String?
            get() = ("coin/" + id.toString() + "/purchase/cancel")

        override val method: HttpMethod
            get() = HttpMethod.PUT

        override val body: JSONObject
            get() {
                val json = JSONObject()
                json.put("tracking_id", trackingId)
                return json
            }

        /**
         * コンストラクタ
         *
         * @param id         購入OK通知するコインE ID
         * @param trackingId Receipt Tracking ID
         */
        init {
            this.id = id
            this.trackingId = trackingId
        }
    }

    /**
     * Reports a failed purchase; reason is sent under "reason" next to the tracking ID.
     */
    open class CoinPurchaseFailedRequest(
        id: Int,
        trackingId: String,
        reason: String
    ) : DefaultRequest() {
        private val id: Int

        /**
         * Tracking ID
         */
        private val trackingId: String

        private val reason: String

        override val path: String?
            get() = ("coin/" + id.toString() + "/purchase/failed")

        override val method: HttpMethod
            get() = HttpMethod.PUT

        override val body: JSONObject
            get() {
                val json = JSONObject()
                json.put("tracking_id", trackingId)
                json.put("reason", reason)
                return json
            }

        /**
         * コンストラクタ
         *
         * @param id         購入OK通知するコインE ID
         * @param trackingId Receipt Tracking ID
         */
        init {
            this.id = id
            this.trackingId = trackingId
            this.reason = reason
        }
    }

    /**
     * Premium requests use "v2.1/", so their URLs read base + "api/v2.1/premiums..." instead of
     * "api/v2/".
     */
    open class PremiumBannerRequest : DefaultRequest() {
        override val version: String
            get() = "v2.1/"

        override val path: String?
            get() = "premiums/banner"
    }

    open class PremiumRequest(premiumId: Int) : DefaultRequest() {
        private val premiumId: Int

        override val version: String
            get() = "v2.1/"

        override val path: String?
            get() = "premiums/$premiumId"

        /**
         * コンストラクタ
         *
         * @param premiumId PREMIUM ID
         */
        init {
            this.premiumId = premiumId
        }
    }

    open class PremiumsRequest : DefaultRequest() {
        override val version: String
            get() = "v2.1/"

        override val path: String?
            get() = "premiums"
    }

    /**
     * The title filter rides inside the path as a query string; titleId 7 makes the URL end in
     * "v2.1/premiums?q=Title_id=7".
     */
    open class PremiumTitleRequest(titleId: Int) : DefaultRequest() {
        private val titleId: Int

        override val version: String
            get() = "v2.1/"

        override val path: String?
            get() = "premiums?q=Title_id=$titleId"

        /**
         * コンストラクタ
         *
         * @param titleId TITLE ID
         */
        init {
            this.titleId = titleId
        }
    }

    open class PremiumTitleListRequest : DefaultRequest() {
        override val version: String
            get() = "v2.1/"

        override val path: String?
            get() = "premiums/titlelist"
    }

    /**
     * Same path as PremiumRequest but sent with PUT and the default empty body, so the ID appears
     * only in the URL.
     */
    open class PremiumUpdateRequest(private val premiumId: Int) : DefaultRequest() {
        override val version: String
            get() = "v2.1/"

        override val method: HttpMethod
            get() = HttpMethod.PUT

        override val path: String?
            get() = "premiums/$premiumId"
    }

    open class MyCoinRequest : DefaultRequest() {
        override val path: String?
            get() = "my/coin"
    }

    /**
     * Offset and limit go into the query string as given: offset 20 and limit 10 yield
     * "my/coin/expirations?offset=20&limit=10".
     */
    open class MyCoinExpirationsRequest(offset: Int, limit: Int) : DefaultRequest() {
        /**
         * Offset
         */
        private val offset: Int

        /**
         * Limit
         */
        private val limit: Int

        override val path: String?
            get() {
                return ("my/coin/expirations?offset=" + this.offset + "&limit=" + this.limit)
            }

        /**
         * コンストラクタ
         *
         * @param offset Offset
         * @param limit  Limit
         */
        init {
            this.offset = offset
            this.limit = limit
        }
    }

    /**
     * Same paging scheme, on "my/coin/historys".
     */
    open class MyCoinHistoryRequest(offset: Int, limit: Int) : DefaultRequest() {
        /**
         * Offset
         */
        private val offset: Int

        /**
         * Limit
         */
        private val limit: Int

        override val path: String?
            get() = ("my/coin/historys?offset=" + this.offset + "&limit=" + this.limit)

        /**
         * コンストラクタ
         *
         * @param offset Offset
         * @param limit  Limit
         */
        init {
            this.offset = offset
            this.limit = limit
        }
    }

    open class MyCoinPurchasesRequest(offset: Int, limit: Int) : DefaultRequest() {
        /**
         * Offset
         */
        private val offset: Int

        /**
         * Limit
         */
        private val limit: Int

        override val path: String?
            get() = ("my/coin/purchases?offset=" + this.offset + "&limit=" + this.limit)

        /**
         * コンストラクタ
         *
         * @param offset Offset
         * @param limit  Limit
         */
        init {
            this.offset = offset
            this.limit = limit
        }
    }

    /**
     * Sends the age group with PUT; only the Rank's level value goes into the body, under
     * "agegroup".
     */
    open class MyCoinAgeGroupRequest(ageGroup: Rank) : DefaultRequest() {
        /**
         * Age Group
         */
        private val ageGroup: Rank

        override val method: HttpMethod
            get() = HttpMethod.PUT

        override val path: String?
            get() = "my/coin/agegroup"

        override val body: JSONObject?
            get() {
                val json = JSONObject()
                json.put("agegroup", ageGroup.level)
                return json
            }

        /**
         * コンストラクタ
         *
         * @param ageGroup Age Group
         */
        init {
            this.ageGroup = ageGroup
        }
    }
}
