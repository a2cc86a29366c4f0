package app.util3

import android.content.Context
import androidx.core.content.ContextCompat
import app.model.ArDetail
import app.util.DateUtils
import jp.quameto.anitrip.R
import java.util.Date

/**
 * Shared rules for the end period of held items (AR, tickets, presents).
 */
object RealmItemFilters {
    /** Seconds of remaining time under which an item counts as about to expire. */
    private const val NEAR_EXPIRATION_SECONDS = 7 * 24 * 60 * 60L

    /**
     * Red while less than a week remains, grey otherwise. remainingTime is in seconds; null means
     * the item does not expire.
     */
    @JvmStatic
    fun endPeriodTextColor(context: Context, remainingTime: Long?): Int {
        val near = remainingTime != null && remainingTime < NEAR_EXPIRATION_SECONDS
        return ContextCompat.getColor(context, if (near) R.color.red else R.color.gray)
    }

    /**
     * "Until yyyy/M/d" for an end period in seconds; "" when there is none.
     */
    @JvmStatic
    fun endPeriodText(context: Context, endPeriod: Long?): String {
        if (endPeriod == null) return ""
        return context.getString(R.string.text_end_period, DateUtils.formatDate(Date(endPeriod * 1000), "yyyy/M/d"))
    }

    /**
     * Stored items whose remaining time has run out and whose notice was not shown yet (an item
     * is marked selected once its notice was seen).
     */
    @JvmStatic
    fun filterExpirationRealmItems(items: List<ArDetail>): List<ArDetail> =
        items.filter { (it.expiresAt ?: 1L) <= 0L && !it.isPaused }
}
