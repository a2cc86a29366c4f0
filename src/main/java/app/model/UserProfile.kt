/*
 * Models a user profile that goes to and from JSON. toJson writes only the fields that are
 * non-null, and readJson reads back the same set of keys. Some fields can be set from outside,
 * while others change only through readJson. The name setter strips line-break and tab characters
 * on every assignment, including the one readJson makes.
 */
package app.model

import org.json.JSONObject

class UserProfile : JsonModel(), Model {

    var gender: Byte? = null
    var accountStatus: Byte? = null
    var areaCodeId: Int? = null
    var convertFlag: Byte? = null


    var hasLoginAccount: Byte? = null
        private set

    var loginServiceType: Byte? = null
        private set

    var loginAccount: String? = null
        private set

    var loginServiceIcon: String? = null
        private set

    var twitterAccount: String? = null
        private set

    var meguriPoint: Long? = null
        private set

    var totalMeguriPoint: Long? = null
        private set

    var id: Int? = null
    var uuid: String? = null
        private set
    var userToken: String? = null
    var birthday: String? = null
    var profile: String? = null
    var imageUri: String? = null
    var imageSmallUri: String? = null
    var imageOriginalUri: String? = null
    var updatedAt: Long? = null


    /**
     * Writable from outside and also set by readJson; both go through the setter below.
     */
    var name: String? = null
        set(value) {
            // A null value is swapped for "" only so the regexes have a string to run on; the last
            // line turns it back into null.
            var str = value ?: ""
            // Removes every carriage return, tab and line feed, wherever it is. For example,
            // "a\tb\r\nc" becomes "abc".
            str = Regex("\r").replace(str, "")
            str = Regex("\t").replace(str, "")
            str = Regex("\n").replace(str, "")
            field = if (value == null) null else str
        }

    /**
     * Omits each null field instead of writing a JSON null. Its keys match the ones readJson
     * reads, including the mixed-case "AreaCode_id", "isConvert" and "hasLoginAccount", so
     * renaming a key on one side requires the same change on the other.
     */
    override fun toJson(): JSONObject = JSONObject().apply {
        id?.also { put("id", it) }
        uuid?.also { put("uuid", it) }
        userToken?.also { put("usertoken", it) }
        name?.also { put("name", it) }
        profile?.also { put("profile", it) }
        imageUri?.also { put("image_uri", it) }
        imageSmallUri?.also { put("image_small_uri", it) }
        imageOriginalUri?.also { put("image_original_uri", it) }
        areaCodeId?.also { put("AreaCode_id", it) }
        gender?.also { put("gender", it) }
        birthday?.also { put("birthday", it) }

        convertFlag?.also { put("isConvert", it) }
        hasLoginAccount?.also { put("hasLoginAccount", it) }
        loginServiceType?.also { put("login_service_type", it) }
        loginAccount?.also { put("login_account", it) }
        loginServiceIcon?.also { put("login_service_icon", it) }
        twitterAccount?.also { put("twitter_account", it) }
        meguriPoint?.also { put("meguri_point", it) }
        totalMeguriPoint?.also { put("total_meguri_point", it) }

        updatedAt?.also { put("updated_at", it) }
    }

    /**
     * Assigns every field from its key. name goes through its setter, so control characters from
     * the JSON are stripped as it is stored.
     */
    override fun readJson(jo: JSONObject) {
        id = readInt(jo, "id")
        uuid = readString(jo, "uuid")
        userToken = readString(jo, "usertoken")
        name = readString(jo, "name")
        profile = readString(jo, "profile")
        imageUri = readString(jo, "image_uri")
        imageSmallUri = readString(jo, "image_small_uri")
        imageOriginalUri = readString(jo, "image_original_uri")
        areaCodeId = readInt(jo, "AreaCode_id")
        gender = readByte(jo, "gender")
        birthday = readString(jo, "birthday")


        convertFlag = readByte(jo, "isConvert")
        hasLoginAccount = readByte(jo, "hasLoginAccount")
        loginServiceType = readByte(jo, "login_service_type")
        loginAccount = readString(jo, "login_account")
        loginServiceIcon = readString(jo, "login_service_icon")
        twitterAccount = readString(jo, "twitter_account")
        meguriPoint = readLong(jo, "meguri_point")
        totalMeguriPoint = readLong(jo, "total_meguri_point")
        updatedAt = readLong(jo, "updated_at")
    }

    companion object {

    }
}
