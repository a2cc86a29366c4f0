/*
 * Renders a list of selectable entries, each wrapping a Diary, as rows that show either a diary
 * layout or an action layout depending on the entry's type bits. getView recycles rows through a
 * ViewHolder kept in the view's tag. It then derives every displayed value from the Diary through
 * the private helpers before writing the values to the views. The type field decides the icon, the
 * thumbnail source, the title and which layout is visible, and it must be non-null because every
 * helper reads it with !!. The checkbox mirrors the item's selection but is disabled, so taps do
 * not change it here.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import app.image.loadImageWithPlaceholders
import app.model.Diary
import app.util.DateUtils.formatDate
import app.util.DateUtils.parseDate
import java.math.BigDecimal
import jp.quameto.anitrip.R
import marker.SelectableItem

class DiaryEditorListAdapter(context: Context, private val layoutResourceId: Int) : ArrayAdapter<SelectableItem>(context, layoutResourceId) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        var viewHolder: ViewHolder

        // A fresh row is inflated and bound once. Recycled rows reuse the holder stored in their
        // tag, which assumes every convertView came from this adapter.
        if (view == null) {
            view = inflater.inflate(layoutResourceId, parent, false)

            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as ViewHolder
        }

        val item = getItem(position)
        val action = item?.item

        // An entry without a Diary returns the row unchanged, without binding any view.
        if (item == null || action == null) {
            return view!!
        }

        val resIdActionIcon = getActionIconResource(action)
        val thumbnailUrl = getThumbnailUrl(action)
        val titleTagName = getTagNameText(action)
        val captionTime = getTimeText(action)
        val actionTitle = getActionTitle(action)
        val commentText = getCommentText(action)
        val captionDuration = getDurationText(action)
        val captionDistance = getDistanceText(action)
        // The lock shows only for unshared entries: shared null or 0 leaves it VISIBLE, and any
        // other byte hides it.
        val visibleActionLockIcon = if (action.shared != null && action.shared != 0.toByte()) View.INVISIBLE else View.VISIBLE

        viewHolder.position = position

        // Exactly one of the two layouts is shown. Both sets of text views are still filled, so
        // either layout holds current values.
        viewHolder.actionLinearLayout!!.visibility = if (isDiary(action)) View.GONE else View.VISIBLE
        viewHolder.diaryLinearLayout!!.visibility = if (isDiary(action)) View.VISIBLE else View.GONE

        viewHolder.diaryEditorCheckBox!!.isEnabled = false
        viewHolder.diaryEditorCheckBox!!.isChecked = item.isSelected
        viewHolder.actionIconImageView!!.setImageResource(resIdActionIcon)
        viewHolder.thumbnailImageView?.loadImageWithPlaceholders(
                context,
                thumbnailUrl,
                R.drawable.noimage_action_thumbnail_small,
                R.drawable.noimage_action_thumbnail_small)
        viewHolder.titleTagNameTextView!!.text = titleTagName
        viewHolder.timeTextView!!.text = captionTime
        // A null or empty title hides the title views entirely rather than leaving a blank line.
        viewHolder.actionTitleTextView!!.visibility = if (actionTitle != null && !actionTitle.isEmpty()) View.VISIBLE else View.GONE
        viewHolder.actionTitleTextView!!.text = actionTitle
        viewHolder.actionCommentTextView!!.text = commentText
        viewHolder.diaryDurationTextView!!.text = captionDuration
        viewHolder.diaryDistanceTextView!!.text = captionDistance
        viewHolder.diaryTitleTextView!!.visibility = if (actionTitle != null && !actionTitle.isEmpty()) View.VISIBLE else View.GONE
        viewHolder.diaryTitleTextView!!.text = actionTitle
        viewHolder.diaryCommentTextView!!.text = commentText
        viewHolder.lockIconImageView!!.visibility = visibleActionLockIcon

        return view!!
    }

    /**
     * With both start and end present this gives a range such as 09:15-10:40. With either missing
     * it falls back to localTime alone as HH:mm, and with no times at all it returns null.
     */
    protected fun getTimeText(action: Diary): String? {
        val startTime = action.startTime
        val endTime = action.endTime
        val localTime = action.localTime
        var timeText: String? = null
        if (startTime != null && endTime != null) {
            val startTimeCalendar = parseDate(startTime, "yyyy/MM/dd HH:mm:ss")
            val endTimeCalendar = parseDate(endTime, "yyyy/MM/dd HH:mm:ss")
            timeText = formatDate(startTimeCalendar, "HH:mm") + "-" +
                    formatDate(endTimeCalendar, "HH:mm")
        } else if (localTime != null) {
            val localTimeCalendar = parseDate(localTime, "yyyy/MM/dd HH:mm:ss")
            timeText = formatDate(localTimeCalendar, "HH:mm")
        }
        return timeText
    }

    private fun getDurationText(action: Diary): String {
        val startTime = action.startTime
        val endTime = action.endTime
        // Defaults to zero hours when either time is missing, and to zero minutes when a time
        // fails to parse.
        var durationText = context.getString(R.string.textview_date_unit_hour, 0)
        if (startTime != null && endTime != null) {
            val HOUR:Long = 60 * 60 * 1000L
            val DAY = 24 * HOUR
            val startTimeCalendar = parseDate(startTime, "yyyy/MM/dd HH:mm:ss")
            val endTimeCalendar = parseDate(endTime, "yyyy/MM/dd HH:mm:ss")
            if (startTimeCalendar == null || endTimeCalendar == null) {
                durationText = context.getString(R.string.textview_date_unit_minute, 0)
            } else {
                val duration = endTimeCalendar.time - startTimeCalendar.time
                // Picks the largest unit strictly exceeded and truncates. 5,400,000 ms (90
                // minutes) is over one hour and gives 1 hour, while exactly 3,600,000 ms is not
                // over and gives 60 minutes. A negative difference falls to the minute branch.
                durationText = if (duration > DAY) {
                    context.getString(R.string.textview_date_unit_day, duration / DAY)
                } else if (duration > HOUR) {
                    context.getString(R.string.textview_date_unit_hour, duration / HOUR)
                } else {
                    context.getString(R.string.textview_date_unit_minute, duration / (60 * 1000L))
                }
            }
        }
        return durationText
    }

    private fun getDistanceText(action: Diary): String {
        val distance = action.distance ?: 0f
        // Rounds half up to one decimal, so 1.25 becomes 1.3 and a missing distance becomes 0.0.
        // The float is widened to double first, so rounding works on the widened value.
        val distanceText = "" + BigDecimal(distance!!.toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP)
        return distanceText
    }

    // The action type is a bit set: 0x2 picture, 0x4 diary, 0x100 spot.
    private fun getActionIconResource(action: Diary): Int {
        var resIdActionIcon = R.drawable.ico_now_s
        // Diary wins over spot when both bits are set; with neither bit, the default icon stays.
        if (action.type!! and 4 > 0) {
            resIdActionIcon = R.drawable.ico_diary_s
        } else if (action.type!! and 0x100 > 0) {
            resIdActionIcon = R.drawable.ico_spot_s
        }
        return resIdActionIcon
    }

    private fun getThumbnailUrl(action: Diary): String? {
        var thumbnailUrl: String? = null
        // The picture thumbnail takes priority. The spot image is used only when the spot bit is
        // set and no picture URL was found, and null is returned otherwise.
        if (action.type!! and 2 != 0) {
            thumbnailUrl = action.thumbnailSmallUri
        }
        if (action.type!! and 0x100 != 0 && thumbnailUrl == null) {
            thumbnailUrl = action.spotImageSmallUri
        }
        return thumbnailUrl
    }

    private fun getTagNameText(action: Diary): String {
        var titleTagName: String? = ""
        titleTagName = action.titleName
        return titleTagName ?: ""
    }

    private fun getActionTitle(action: Diary): String? {
        var actionTitle: String? = null
        // The diary check comes first, so an entry with both bits uses title, not spotName.
        actionTitle = if (isDiary(action)) action.title else if (isSpot(action)) action.spotName else null
        return actionTitle
    }

    /**
     * Falls back in order: comment, then spotDescription, then address followed by the
     * textview_common_from string, and finally an empty string. Empty values are treated like null
     * at each step.
     */
    private fun getCommentText(action: Diary): String {
        var commentText: String? = action.comment
        if (commentText == null || commentText.isEmpty()) {
            commentText = action.spotDescription
        }
        if (commentText == null || commentText.isEmpty()) {
            val address = action.address
            commentText = if (address != null && !address.isEmpty()) address + context.getString(R.string.textview_common_from) else ""
        }
        return commentText
    }

    private fun isSpot(action: Diary): Boolean {
        return action.type!! and 0x100 != 0
    }

    private fun isDiary(action: Diary): Boolean {
        return action.type!! and 4 != 0
    }


    /**
     * Holds the row's views so getView does not search the tree on every call. The fields stay
     * null until ButterKnife.bind fills them in init.
     */
    class ViewHolder(view: View?) {
        @BindView(R.id.diaryEditorCheckBox)
        @JvmField
        var diaryEditorCheckBox: CheckBox? = null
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
        @BindView(R.id.actionLinearLayout)
        @JvmField
        var actionLinearLayout: LinearLayout? = null
        @BindView(R.id.actionTitleTextView)
        @JvmField
        var actionTitleTextView: TextView? = null
        @BindView(R.id.actionCommentTextView)
        @JvmField
        var actionCommentTextView: TextView? = null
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
        /**
         * Updated by getView to the row's current list position each time the row is bound.
         */
        var position = 0

        init {
            // Throws if constructed with a null view.
            ButterKnife.bind(this, view!!)
        }
    }


}
