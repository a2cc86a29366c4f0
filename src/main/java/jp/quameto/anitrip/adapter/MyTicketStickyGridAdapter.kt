/*
 * Supplies Badge items to a grouped grid through GroupedAdapter. getGroupId keys each item by its
 * tagId, getGroupView builds a header from headeritem_my_ar and getView builds a cell from
 * griditem_my_ticket. Both kinds of view reuse recycled views by keeping a holder in the tag, with
 * separate holder classes for headers and cells. Cells always show the end-period label, colored
 * by RealmItemFilters from the remaining time.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import app.adapter.GroupedAdapter
import app.image.loadWallpaperThumbnail
import app.model.Badge
import app.util.DateUtils
import app.util3.RealmItemFilters

import butterknife.BindView
import butterknife.ButterKnife

import java.util.Date

import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SquaredImageView

class MyTicketStickyGridAdapter(private val mContext: Context, resource: Int) : ArrayAdapter<Badge>(mContext, 0), GroupedAdapter {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    private val datePattern = "yyyy/M/d"

    /**
     * Converts endPeriod seconds to milliseconds, formats them as yyyy/M/d and wraps the result in
     * text_end_period. A null input yields an empty string and a null format result yields null.
     */
    private fun formatEndPeriod(context: Context, timestamp: Long?): String? {
        var res: String? = ""
        if (timestamp == null) return res
        res = DateUtils.formatDate(Date(timestamp * 1000), datePattern)
        if (res == null) return null
        res = context.getString(R.string.text_end_period, res)
        return res
    }

    /**
     * The header text is the title of the item at position; a null item or null holder view throws
     * through !!.
     */
    override fun getGroupView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        val holder: HeaderViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.headeritem_my_ar, parent, false)
            holder = HeaderViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as HeaderViewHolder
        }
        holder.textView!!.text = getItem(position)!!.title
        return view
    }

    /**
     * Items that share a tagId get the same group id; both the item and its tagId must be
     * non-null.
     */
    override fun getGroupId(position: Int): Long {
        return getItem(position)!!.tagId!!.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        val holder: ItemViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.griditem_my_ticket, parent, false)
            holder = ItemViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ItemViewHolder
        }

        val badge = getItem(position)
        if (holder.thumbnailImageView != null) {
            holder.thumbnailImageView!!.loadWallpaperThumbnail(mContext, badge?.iconUri)
        }

        holder.endPeriodTextView?.setTextColor(RealmItemFilters.endPeriodTextColor(mContext, badge?.remainingTime))
        holder.endPeriodTextView?.text = formatEndPeriod(mContext, badge?.endPeriod)
        return view
    }

    class ItemViewHolder(view: View) {
        @BindView(R.id.thumbnailImageView)
        @JvmField var thumbnailImageView: SquaredImageView? = null
        @BindView(R.id.endPeriodTextView)
        @JvmField var endPeriodTextView: TextView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }

    class HeaderViewHolder(view: View) {
        @BindView(R.id.textView)
        @JvmField var textView: TextView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }
}
