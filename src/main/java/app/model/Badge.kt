/*
 * Holds one badge's data behind private setters, filled in one of two ways: copyFrom takes fields
 * from a download task, and readJson reads them from a JSON object. listFromJson builds one Badge
 * per element of a JSON array by calling readJson on each. The two fill paths cover different
 * fields, so a badge's contents depend on which one was last called.
 */
package app.model

import app.download.model.DownloadTaskInfo
import jp.quameto.anitrip.AppConstants
import org.json.JSONArray
import org.json.JSONObject

open class Badge : JsonModel(), Model {

    var id: Int? = null
        private set

    var type: Int? = null
        private set

    var name: String? = null
        private set

    var description: String? = null
        private set

    var iconUri: String? = null
        private set

    var itemUri: String? = null
        private set

    var updatedAt: Long? = null
        private set

    var tagId: Int? = null
        private set

    var startPeriod: Long? = null
        private set

    var endPeriod: Long? = null
        private set

    var lastUsedAt: Long? = null
        private set

    var remainingTime: Long? = null
        private set

    var acquiringTime: Long? = null
        private set

    
    private var status: AppConstants.PlaybackState? = AppConstants.PlaybackState.STOP
        private set

    var filename: String? = null
        private set

    var title: String? = null
        private set

    var logoUpdatedAt: Long? = null
        private set

    var logoSquareUri: String? = null
        private set

    var logoLandscapeUri: String? = null
        private set

    var meguriPoint: Long? = null
        private set

    /**
     * Overwrites the fields named below from the download task. It leaves filename, meguriPoint
     * and status untouched, so they keep any value from an earlier readJson.
     */
    fun copyFrom(item: DownloadTaskInfo) {
        id = item.id
        type = item.categoryId
        name = item.name
        description = item.description
        iconUri = item.iconUri
        itemUri = item.url
        updatedAt = item.updatedAt
        title = item.title
        tagId = item.tagId
        startPeriod = item.startPeriod
        endPeriod = item.downloadedBytes
        lastUsedAt = item.lastUsedAt
        remainingTime = item.expiresAt
        acquiringTime = item.acquiringTime
        logoUpdatedAt = item.logoUpdatedAt
        logoSquareUri = item.logoSquareUri
        logoLandscapeUri = item.logoLandscapeUri
    }

    /**
     * Replaces every listed field with the value read under its key through the JsonModel read
     * helpers. Keys are matched case-sensitively, so "Tag_id" must match the source's exact
     * capitalisation. status is never set here.
     */
    override fun readJson(jo: JSONObject) {
        id = readInt(jo, "id")
        type = readInt(jo, "type")
        name = readString(jo, "name")
        description = readString(jo, "description")
        iconUri = readString(jo, "icon_uri")
        itemUri = readString(jo, "item_uri")
        updatedAt = readLong(jo, "updated_at")
        filename = readString(jo, "filename")
        title = readString(jo, "title")
        tagId = readInt(jo, "Tag_id")
        startPeriod = readLong(jo, "start_period")
        endPeriod = readLong(jo, "end_period")
        lastUsedAt = readLong(jo, "last_used_at")
        remainingTime = readLong(jo, "remaining_time")
        acquiringTime = readLong(jo, "acquiring_time")
        logoUpdatedAt = readLong(jo, "logo_updated_at")
        logoSquareUri = readString(jo, "logo_square_uri")
        logoLandscapeUri = readString(jo, "logo_landscape_uri")
        meguriPoint = readLong(jo, "meguri_point")
    }

    companion object {

        /**
         * A null or empty array gives an empty list. Otherwise it creates one Badge per index, in
         * array order, each filled by readJson from optJSONObject(i).
         */
        @JvmStatic
        fun listFromJson(array: JSONArray?): ArrayList<Badge> {
            var newList = ArrayList<Badge>()
            if (array != null && array.length() > 0) {
                newList = ArrayList<Badge>()
                for (i in 0 until array.length()) {
                    val badge = Badge()
                    newList.add(badge.apply { readJson(array.optJSONObject(i)) })
                }
            }
            return newList
        }
    }
}
