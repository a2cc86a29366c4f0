/*
 * Keeps one expiration date, cut to the day, in private preferences, and tests given dates against
 * a fixed base date by whole days. needsUpdate and isExpiringSoon both drop the time of day from
 * both dates by formatting and reparsing them. needsUpdate also reads the stored date through
 * loadExpirationDate. clearExpirationDate writes an empty string, which loadExpirationDate reports
 * as null, so a later needsUpdate returns true for any date within range.
 */
package app.coin

import android.content.Context
import android.content.SharedPreferences
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class CoinExpiryChecker (private val context: Context,private val baseDate: Date ) {

    private val prefsName = "butaimeguri.UserCoinExpirationDateChecker.pref"
    private val expirationKey = "ExpirationDateKey"
    /**
     * The pattern writes a literal midnight, so format-then-parse turns any Date into the start of
     * its day in the default time zone.
     */
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd 00:00:00");

    // 有効期限の日付を保存
    fun saveExpirationDate(date: Date) {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val edit = prefs.edit()
        edit.putString(expirationKey, dateFormat.format(date))
        edit.commit()
    }

    // 有効期限の日付を読み込み
    fun loadExpirationDate(): Date? {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val dateString = prefs.getString(expirationKey,  "") ?: return null
        // Covers both a key never written and one emptied by clearExpirationDate.
        if (dateString.isEmpty()) { return null }
        return dateFormat.parse(dateString)
    }
    // 有効期限の日付を消去
    fun clearExpirationDate() {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val edit = prefs.edit()
        edit.putString(expirationKey, "")
        edit.commit()
    }

    /**
     * @param expirationDate 確認する有効期限
     * @return 有効期限が基準日から7日以内で、保存済みの日付と異なる（または未保存の）場合はtrue
     */
    fun needsUpdate(expirationDate: Date): Boolean {
        val targetDate = dateFormat.parse(dateFormat.format(expirationDate))
        val baseDate = dateFormat.parse(dateFormat.format(baseDate))

        val diff: Long = targetDate.time - baseDate.time
        // Integer division truncates, so 8 days ahead gives 8 and returns false, 7 days gives 7
        // and goes on. Past dates give negative values and always go on.
        if (diff / (1000 * 60 * 60 * 24) > 7) return false
        val saveDate = loadExpirationDate()
        // Exact millisecond comparison works because saved dates are also stored cut to midnight.
        return (saveDate == null) || targetDate.compareTo(saveDate) != 0
    }

    /**
     * @param expirationDate 確認する有効期限
     * @return 有効期限が基準日から7日以内（過ぎている場合を含む）の場合はtrue
     */
    fun isExpiringSoon(expirationDate: Date): Boolean {
        val targetDate = dateFormat.parse(dateFormat.format(expirationDate))
        val baseDate = dateFormat.parse(dateFormat.format(baseDate))

        val diff: Long = targetDate.time - baseDate.time
        return diff / (1000 * 60 * 60 * 24) <= 7

    }

}
