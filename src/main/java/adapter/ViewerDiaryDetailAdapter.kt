/*
 * Fills one list row per Diary with an icon, time, title, image area and comment, choosing which
 * parts show from two bits of the item's type. getView inflates layoutResId only when no recycled
 * view is given, keeping the row's views in a ViewHolder stored as the view tag, and otherwise
 * reuses that holder. hasSpotFlag and hasThumbnailFlag test bits 0x100 and 0x2, and their
 * combination picks among the scene block, the large image from resolveImageUrl, the map banner
 * and the no-image spot name. Every branch sets the visibility of the blocks it touches.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import jp.quameto.anitrip.R
import app.image.loadImageWithPlaceholders
import app.model.Diary
import app.util.DateUtils
import app.util3.ViewUtils

/**
 * 旅行記リストアダプタ
 */
class ViewerDiaryDetailAdapter(
    context: Context,
    @LayoutRes private val layoutResId: Int
) : ArrayAdapter<Diary>(context, layoutResId) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Holds the row's views looked up once at inflation, so rebinding a recycled row needs no
     * findViewById; fields start null and are filled in getView.
     */
    private class ViewHolder(
        var position: Int = 0,
        var iconImageView: ImageView? = null,
        var dateTextView: TextView? = null,
        var titleTextView: TextView? = null,
        var sceneLayout: LinearLayout? = null,
        var sceneImageView: ImageView? = null,
        var spotNameTextView: TextView? = null,
        var sceneOrSpotImageLayout: FrameLayout? = null,
        var sceneOrSpotImageView: ImageView? = null,
        var mapImageLayout: FrameLayout? = null,
        var mapImageView: ImageView? = null,
        var noImageSpotNameTextView: TextView? = null,
        var descriptionTextView: TextView? = null
    )

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false)

            viewHolder = ViewHolder().apply {
                this.position = position

                this.iconImageView = view.findViewById<ImageView>(R.id.iconImageView)
                this.dateTextView = view.findViewById<TextView>(R.id.dateTextView)
                this.titleTextView = view.findViewById<TextView>(R.id.titleTextView)
                this.sceneLayout = view.findViewById<LinearLayout>(R.id.sceneLayout)
                this.sceneImageView = view.findViewById<ImageView>(R.id.sceneImageView)
                this.spotNameTextView = view.findViewById<TextView>(R.id.spotNameTextView)
                this.sceneOrSpotImageLayout = view.findViewById<FrameLayout>(R.id.sceneOrSpotImageLayout)
                this.sceneOrSpotImageView = view.findViewById<ImageView>(R.id.sceneOrSpotImageView)
                this.mapImageLayout = view.findViewById<FrameLayout>(R.id.mapImageLayout)
                this.mapImageView = view.findViewById<ImageView>(R.id.mapImageView)
                this.noImageSpotNameTextView = view.findViewById<TextView>(R.id.noImageSpotNameTextView)
                this.descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)
            }
            // Stored on the row so a later call receiving it as convertView can recover these
            // views.
            view.tag = viewHolder
        } else {
            view = convertView

            val tag = view.tag ?: throw NullPointerException("null cannot be cast to non-null type jp.quameto.anitrip.adapter.ViewerDiaryDetailAdapter.ViewHolder")
            viewHolder = tag as ViewHolder
        }

        val item = getItem(position)

        // Updated on every bind because a recycled holder still carries the position it was
        // created for.
        viewHolder.position = position
        // A null item throws here. A null type hides the icon and, since both flag checks return
        // false for null, later falls through to the map banner with no spot names shown.
        val type = item!!.type
        if (type == null) {
            viewHolder.iconImageView!!.visibility = View.GONE
        } else {
            viewHolder.iconImageView!!.visibility = View.VISIBLE
            // Bit 0x100 selects the spot icon; any other non-null type, for example 0x2, gets the
            // now icon.
            if (hasSpotFlag(type)) {
                ViewUtils.setImageResourceIfNotNull(
                    viewHolder.iconImageView,
                    R.drawable.ico_spot_s
                )
            } else {
                ViewUtils.setImageResourceIfNotNull(
                    viewHolder.iconImageView,
                    R.drawable.ico_now_s
                )
            }
        }

        ViewUtils.setTextAndVisibility(viewHolder.dateTextView, formatDate(item), true)

        ViewUtils.setTextAndVisibility(viewHolder.titleTextView, item.titleName, true)

        // The scene block needs both bits: type 0x102 shows it with the small spot image and spot
        // name, while 0x100 or 0x2 alone hide it.
        if (hasSpotFlag(type) && hasThumbnailFlag(type)) {
            viewHolder.sceneLayout!!.visibility = View.VISIBLE
            viewHolder.sceneImageView?.let {
                it.loadImageWithPlaceholders(
                    context = context,
                    url = item.spotImageSmallUri,
                    placeholderRes = R.drawable.loading_spot_small,
                    errorRes = R.drawable.noimage_spot_small
                )
            }
            ViewUtils.setTextAndVisibility(viewHolder.spotNameTextView, item.spotName, true)
        } else {
            viewHolder.sceneLayout!!.visibility = View.GONE
        }

        // Either bit shows the large image and hides the map, so the two layouts are never visible
        // together; neither bit, as with type 0 or null, shows the map banner instead.
        if (hasSpotFlag(type) || hasThumbnailFlag(type)) {
            viewHolder.sceneOrSpotImageLayout!!.visibility = View.VISIBLE
            viewHolder.mapImageLayout!!.visibility = View.GONE
            val imageUrl = resolveImageUrl(item)
            viewHolder.sceneOrSpotImageView?.let {
                it.loadImageWithPlaceholders(
                    context = context,
                    url = imageUrl,
                    placeholderRes = R.drawable.loading_spot_large,
                    errorRes = R.drawable.noimage_spot_large
                )
            }
        } else {
            viewHolder.mapImageLayout!!.visibility = View.VISIBLE
            viewHolder.sceneOrSpotImageLayout!!.visibility = View.GONE
            viewHolder.mapImageView?.let {
                it.loadImageWithPlaceholders(
                    context = context,
                    url = item.mapUri,
                    placeholderRes = R.drawable.loading_action_map_banner,
                    errorRes = R.drawable.nogps_action_map_banner
                )
            }
        }

        // Hidden first so a recycled row does not keep it; it reappears only for a spot without
        // thumbnail, such as type 0x100, showing the name where the scene block would be.
        viewHolder.noImageSpotNameTextView!!.visibility = View.GONE
        if (hasSpotFlag(type) && !hasThumbnailFlag(type)) {
            viewHolder.noImageSpotNameTextView!!.visibility = View.VISIBLE
            ViewUtils.setTextAndVisibility(viewHolder.noImageSpotNameTextView, item.spotName, true)
        }

        ViewUtils.setTextAndVisibility(viewHolder.descriptionTextView, item.comment, true)

        return view
    }

    /**
     * The thumbnail bit wins over the spot bit, so 0x102 uses thumbnailUri and 0x100 uses
     * spotImageUri; from getView at least one bit is set, so the mapUri branch is not reached from
     * there.
     */
    private fun resolveImageUrl(diary: Diary): String {
        val type = diary.type
        return if (hasThumbnailFlag(type)) {
            diary.thumbnailUri
        } else if (hasSpotFlag(type)) {
            diary.spotImageUri
        } else {
            diary.mapUri
        }
    }

    /**
     * Reads localTime in the pattern yyyy/MM/dd HH:mm:ss and keeps only hour and minute, so a time
     * part of 09:05:30 gives 09:05; a null from DateUtils.formatDate becomes an empty string.
     */
    private fun formatDate(diary: Diary): String {
        val dateString = diary.localTime
        val date = DateUtils.parseDate(dateString, "yyyy/MM/dd HH:mm:ss")
        return DateUtils.formatDate(date, "HH:mm") ?: ""
    }

    companion object {
        /**
         * Null never has the bit; 0x102 and 0x100 gives 0x100, so that type counts, while 0x2 does
         * not.
         */
        private fun hasSpotFlag(type: Int?): Boolean {
            return type != null && (type and 0x100) == 0x100
        }

        /**
         * 0x102 and 0x2 gives 0x2, so that type counts; 0x100 gives 0 and does not.
         */
        private fun hasThumbnailFlag(type: Int?): Boolean {
            return type != null && (type and 0x2) == 0x2
        }
    }
}
