/*
 * Stores two kinds of in-app billing transactions, finished and opened, as sets of JSON strings
 * under separate keys in one private preferences file. Save methods decode the current entries,
 * skip an equal object, then append the encoded JSON through appendToSet. Get methods decode every
 * stored string. Omit methods remove by trackingId and rewrite the whole set. Each change is
 * written with commit. Because storage is a Set, the order of insertion is not kept.
 */
package app.coin

import android.content.Context
import android.content.SharedPreferences
import jp.quameto.anitrip.entity.serializable.IabFinishedTransaction
import jp.quameto.anitrip.entity.serializable.IabOpenedTransaction
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IabTransactionDataStore(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    /**
     *  保存されているトランザクションの追加と取得
     */
    private fun appendToSet(key: String, value: String) {
        val editor: SharedPreferences.Editor = prefs.edit()
        val savedTrackingIds = readSet(key)
        // Builds a new collection instead of changing the set the preferences returned.
        val mutableSet = mutableListOf<String>().also { it.addAll(savedTrackingIds) }
        mutableSet += value
        // Converting to a set stores identical JSON strings only once.
        editor.putStringSet(key, mutableSet.toSet())
        editor.commit()
    }
    private fun readSet(key:String) : List<String> {
        val savedPurchases: Set<String>? = prefs.getStringSet(key, emptySet<String>())
        // A null or empty stored set becomes an empty list.
        return if (savedPurchases.isNullOrEmpty()) listOf<String>() else savedPurchases.toList()
    }

    //購入履歴(完了)の保存
    fun saveFinishedTransaction(data: IabFinishedTransaction) {
        // Decodes every stored entry and compares with the entity's equals before any write.
        val contains = getFinishedTransactions().any { it == data }
        // すでに保存済みの場合は何もせずにreturn
        if (contains) { return }
        // 配列に追加
        val currentTransactionsString = Json{ ignoreUnknownKeys = true }.encodeToString(data)
        appendToSet(FINISHED_KEY, currentTransactionsString)
    }
    //購入履歴(未完了)の保存
    fun saveOpenedTransaction(data: IabOpenedTransaction) {
        val contains = getOpenedTransactions().any { it == data }
        // すでに保存済みの場合は何もせずにreturn
        if (contains) { return }
        // 配列に追加
        val currentTransactionsString = Json{ ignoreUnknownKeys = true }.encodeToString(data)
        appendToSet(OPENED_KEY, currentTransactionsString)
    }

    // 完了済み購入履歴の一覧
    fun getFinishedTransactions(): List<IabFinishedTransaction> {
        // Each stored string is decoded on every call, and a string that does not match the type
        // throws while decoding.
        return readSet(FINISHED_KEY).map {  Json{ ignoreUnknownKeys = true }.decodeFromString(it) }
    }
    // 未完了購入履歴の一覧
    fun getOpenedTransactions(): List<IabOpenedTransaction> {
        return readSet(OPENED_KEY).map {  Json{ ignoreUnknownKeys = true }.decodeFromString(it) }
    }

    //保存している購入履歴を削除
    fun omitFinishedTransaction(data: IabFinishedTransaction) {
        // 無ければ何もせずreturn
        if (getFinishedTransactions().none { it.trackingId == data.trackingId }) { return }
        // Removes every entry with the same trackingId, not only an equal object, then re-encodes
        // the rest.
        val newValue = getFinishedTransactions()
            .filter { it.trackingId != data.trackingId }
            .map { Json{ ignoreUnknownKeys = true }.encodeToString(it) }
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putStringSet(FINISHED_KEY, newValue.toSet())
        editor.commit()
    }
    //保存している一時保留の購入を削除
    fun omitOpenedTransaction(data: IabOpenedTransaction) {
        // 無ければ何もせずreturn
        if (getOpenedTransactions().none { it.trackingId == data.trackingId }) { return }
        val newValue = getOpenedTransactions()
            .filter { it.trackingId != data.trackingId }
            .map { Json{ ignoreUnknownKeys = true }.encodeToString(it) }
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putStringSet(OPENED_KEY, newValue.toSet())
        editor.commit()
    }

    //全履歴をリセット
    fun clearAll() {
        val editor = prefs.edit()
        // Writes empty sets rather than removing the keys, and readSet treats these as having no
        // entries.
        editor.putStringSet(FINISHED_KEY, mutableSetOf<String>())
        editor.putStringSet(OPENED_KEY, mutableSetOf<String>())
        editor.commit()
    }

    companion object {
        private val PREFS_FILE = "butaimeguri.IabTransactionDataStore.pref"
        private val OPENED_KEY = "IabOpenedTransactionKey"
        private val FINISHED_KEY = "IabFinishedTransactionKey"
    }
}
