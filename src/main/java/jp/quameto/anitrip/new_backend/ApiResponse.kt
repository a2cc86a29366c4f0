/*
 * Models the JSON envelope of a backend response. Callers read result, errors and errorCode
 * directly, and pass an element serializer to decodeData to turn the raw data array into typed
 * objects.
 */
package jp.quameto.anitrip.new_backend

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

@Serializable
data class ApiResponse(
    @SerialName("request_id") val requestId: String,
    val result: Int,
    val data: JsonArray,
    val total: Int = 0,
    @SerialName("message") val errorCode: String, // APIエラーコード用
    val errors: List<String>
) {
    /**
     * dataフィールドをT型のリストとしてデコードします。
     * @param serializer デコードする型
     */
    fun <T> decodeData(serializer: KSerializer<T>): List<T> {
        if (data.isEmpty()) return emptyList()
        // Keys that the target type lacks are skipped rather than failing the decode; a new Json
        // instance is built on every call.
        val json = Json { ignoreUnknownKeys = true }
        return data.map { element ->
            json.decodeFromJsonElement(serializer, element)
        }
    }

    /**
     * 通信失敗時のメッセージを取得
     */
    fun getFailureMessage(): String {
        return "通信に失敗しました"

    }
}
