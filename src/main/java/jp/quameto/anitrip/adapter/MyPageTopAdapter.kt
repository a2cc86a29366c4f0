/*
 * Binds Diary items into rows of listitem_mypage, reusing recycled rows through a ViewHolder kept
 * in each row's tag. For each item, getView gets the icon, thumbnail URL, title, comment, time
 * range, duration and distance from private helpers. It fills both the action section and the
 * diary section, then shows only one of them depending on bit value 4 of type. The helpers read
 * only the Diary passed in and the adapter context, so the order in which getView calls them does
 * not matter. formatTime is open so a subclass can change how the time label is built.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.image.loadImageWithPlaceholders
import app.model.Diary
import app.util.DateUtils

import butterknife.BindView
import butterknife.ButterKnife

import java.math.BigDecimal

import jp.quameto.anitrip.R

open class MyPageTopAdapter(context: Context, resource: Int) : ArrayAdapter<Diary>(context, resource)  {
    private val inflater: LayoutInflater

    init {
        // Created once from the constructor context and reused by every getView call to inflate
        // new rows.
        this.inflater = LayoutInflater.from(context)
    }

    override fun clear() {
        super.clear()
    }

    /**
     * When convertView is null a new row is inflated and its holder is stored as the tag;
     * otherwise the holder is read back from the tag, so every recycled row passed in must come
     * from this adapter. A null item leaves the recycled row's previous content in place.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        val action = getItem(position)
        var holder: ViewHolder

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_mypage, parent, false)
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        if (action != null) {
            val iconRes = getActionIconRes(action)
            val imageUrl = getThumbnailUrl(action)
            val actionTitle = getActionTitle(action)
            val actionComment = getCommentText(action)
            val shared = action.shared
            // The lock icon is shown while the item is not shared
            val lockIconVisibility = if (shared != null && shared != 0.toByte()) View.INVISIBLE else View.VISIBLE
            val titleTagName = getTitleTagName(action)

            val time = formatTime(action)
            val duration = formatDuration(action)
            val distance = formatDistance(action)

            holder.position = position
            // Both sections are filled below, but only the one matching isDiary is visible; for
            // example, type 4 shows diaryLinearLayout and hides actionLinearLayout.
            holder.actionLinearLayout!!.visibility = if (isDiary(action)) View.GONE else View.VISIBLE
            holder.diaryLinearLayout!!.visibility = if (isDiary(action)) View.VISIBLE else View.GONE
            holder.actionIconImageView!!.setImageResource(iconRes)
            // The thumbnail view may be absent from the inflated layout, so it is null-checked; a
            // null URL is passed on unchanged to loadImageWithPlaceholders.
            if (holder.thumbnailImageView != null) {
                holder.thumbnailImageView!!.loadImageWithPlaceholders(context,
                        imageUrl,
                        R.drawable.loading_action_thumbnail_small,
                        R.drawable.noimage_action_thumbnail_small)
            }
            holder.titleTagNameTextView!!.text = titleTagName
            holder.timeTextView!!.text = time
            // A null or empty title collapses the title view with GONE rather than leaving a blank
            // line; the diary title below follows the same rule.
            holder.actionTitleTextView!!.visibility = if (actionTitle == null || actionTitle.length == 0) View.GONE else View.VISIBLE
            holder.actionTitleTextView!!.text = actionTitle
            holder.actionCommentTextView!!.text = actionComment
            holder.diaryDurationTextView!!.text = duration
            holder.diaryDistanceTextView!!.text = distance
            holder.diaryTitleTextView!!.visibility = if (actionTitle == null || actionTitle.length == 0) View.GONE else View.VISIBLE
            holder.diaryTitleTextView!!.text = actionTitle
            holder.diaryCommentTextView!!.text = actionComment
            holder.lockIconImageView!!.visibility = lockIconVisibility
        }

        return convertView!!
    }

    /**
     * Tests bit value 4 of type; type must be non-null or the !! throws.
     */
    private fun isDiary(action: Diary): Boolean {
        return action.type!! and (1 shl 2) != 0
    }

    /**
     * Tests bit value 256 of type, with the same non-null requirement.
     */
    private fun isSpot(action: Diary): Boolean {
        return action.type!! and (1 shl 8) != 0
    }

    /**
     * Takes title when bit 4 is set, else spotName when bit 256 is set, else null; bit 4 wins when
     * both are set.
     */
    private fun getActionTitle(action: Diary): String? {
        var title: String? = null
        if (isDiary(action)) {
            title = action.title
        } else if (isSpot(action)) {
            title = action.spotName
        }
        return title
    }

    /**
     * Uses thumbnailSmallUri when bit value 2 is set or type equals exactly 4, then falls back to
     * spotImageSmallUri when bit 256 is set and nothing was found. For type 260 (4 plus 256)
     * neither of the first two tests matches, so the spot image is used.
     */
    private fun getThumbnailUrl(action: Diary): String? {
        var res: String? = null
        if (action.type!! and (1 shl 1) != 0) {
            res = action.thumbnailSmallUri
        } else if (action.type == 1 shl 2) {
            res = action.thumbnailSmallUri
        }
        if (action.type!! and (1 shl 8) != 0 && res == null) {
            res = action.spotImageSmallUri
        }
        return res
    }

    /**
     * Defaults to ico_now_s; bit 4 is checked before bit 256, so type 260 gets ico_diary_s.
     */
    private fun getActionIconRes(action: Diary): Int {
        var res = R.drawable.ico_now_s
        if (action.type!! and (1 shl 2) > 0) {
            res = R.drawable.ico_diary_s
        } else if (action.type!! and (1 shl 8) > 0) {
            res = R.drawable.ico_spot_s
        }
        return res
    }

    /**
     * Builds "HH:mm-HH:mm" when both startTime and endTime are present, for example "09:05-11:30".
     * Otherwise it uses localTime alone, and it returns null when neither applies. All inputs are
     * parsed with the pattern yyyy/MM/dd HH:mm:ss.
     */
    protected open fun formatTime(action: Diary): String? {
        var time: String? = null
        if (action.startTime != null && action.endTime != null) {
            val startDate = DateUtils.parseDate(action.startTime, "yyyy/MM/dd HH:mm:ss")
            val endDate = DateUtils.parseDate(action.endTime, "yyyy/MM/dd HH:mm:ss")
            time = (DateUtils.formatDate(startDate, "HH:mm")
                    + '-'.toString()
                    + DateUtils.formatDate(endDate, "HH:mm"))
        } else if (action.localTime != null) {
            time = DateUtils.formatDate(DateUtils.parseDate(action.localTime, "yyyy/MM/dd HH:mm:ss"), "HH:mm")
        }
        return time
    }

    private fun getTitleTagName(action: Diary): String {
        return action.titleName ?: ""
    }

    /**
     * Falls back from comment to spotDescription to address, treating null and empty alike. An
     * address gets the textview_common_from string appended, and an empty string is returned when
     * all three are empty.
     */
    private fun getCommentText(action: Diary): String? {
        var actionComment = action.comment
        if (actionComment == null || actionComment.length == 0) {
            actionComment = action.spotDescription
        }
        if (actionComment == null || actionComment.length == 0) {
            actionComment = action.address
            actionComment = if (actionComment == null || actionComment.length == 0) "" else actionComment + context.getString(R.string.textview_common_from)
        }
        return actionComment
    }


    /**
     * Picks the largest unit that delta strictly exceeds and truncates the count. For example, 90
     * minutes gives 1 hour, exactly one hour gives 60 minutes and 25 hours gives 1 day. If either
     * parsed date is null, the result stays 0 minutes.
     */
    private fun formatDuration(action: Diary): String {
        var duration = "0" + context.getString(R.string.textview_duration_unit_minute)
        val startDate = DateUtils.parseDate(action.startTime, "yyyy/MM/dd HH:mm:ss")
        val endDate = DateUtils.parseDate(action.endTime, "yyyy/MM/dd HH:mm:ss")
        if (startDate != null && endDate != null) {
            val hourOfMillisecond = (60 * 60 * 1000).toLong()
            val dayOfMillisecond = 24 * hourOfMillisecond
            val delta = endDate.time - startDate.time
            if (delta > dayOfMillisecond) {
                duration = (delta / dayOfMillisecond).toString() + context.getString(R.string.textview_duration_unit_day)
            } else if (delta > hourOfMillisecond) {
                duration = (delta / hourOfMillisecond).toString() + context.getString(R.string.textview_duration_unit_hour)
            } else {
                val minuteOfMillisecond = (60 * 1000).toLong()
                duration = (delta / minuteOfMillisecond).toString() + context.getString(R.string.textview_duration_unit_minute)
            }
        }
        return duration
    }

    /**
     * Treats distance as metres, with null as 0, and rounds kilometres half up to one decimal:
     * 1250 becomes 1.25 and then "1.3", and null gives "0.0".
     */
    private fun formatDistance(action: Diary): String? {
        val distanceKm = (action.distance ?: 0f) / 1e3.toFloat()
        return "" + BigDecimal(distanceKm.toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP)
    }

    /**
     * ButterKnife fills the fields from the row's view ids in init; position records the last item
     * index bound to this row.
     */
    class ViewHolder(view: View) {
        @BindView(R.id.actionIconImageView)
        @JvmField
        var actionIconImageView: ImageView? = null
        @BindView(R.id.thumbnailImageView)
        @JvmField
        var thumbnailImageView: ImageView? = null
        @BindView(R.id.timeTextView)
        @JvmField
        var timeTextView: TextView? = null
        @BindView(R.id.titleTagNameTextView)
        @JvmField
        var titleTagNameTextView: TextView? = null

        // diary by action
        @BindView(R.id.actionLinearLayout)
        @JvmField
        var actionLinearLayout: LinearLayout? = null
        @BindView(R.id.actionTitleTextView)
        @JvmField
        var actionTitleTextView: TextView? = null
        @BindView(R.id.actionCommentTextView)
        @JvmField
        var actionCommentTextView: TextView? = null

        // diary
        @BindView(R.id.diaryLinearLayout)
        @JvmField
        var diaryLinearLayout: LinearLayout? = null
        @BindView(R.id.diaryTitleTextView)
        @JvmField
        var diaryTitleTextView: TextView? = null
        @BindView(R.id.diaryCommentTextView)
        @JvmField
        var diaryCommentTextView: TextView? = null
        @BindView(R.id.diaryDurationTextView)
        @JvmField
        var diaryDurationTextView: TextView? = null
        @BindView(R.id.diaryDistanceTextView)
        @JvmField
        var diaryDistanceTextView: TextView? = null
        @BindView(R.id.lockIconImageView)
        @JvmField
        var lockIconImageView: ImageView? = null

        var position: Int = 0

        init {
            ButterKnife.bind(this, view)
        }
    }
}
