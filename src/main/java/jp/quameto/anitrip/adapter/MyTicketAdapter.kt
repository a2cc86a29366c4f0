/*
 * Shows Badge items as cells inflated from the layout id given to the constructor, reusing
 * recycled cells through a ViewHolder stored in the tag. Each cell loads the badge icon. When
 * showEndPeriod is true it also shows an end-period label colored by RealmItemFilters from the
 * remaining time; otherwise the label is hidden.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import app.image.loadWallpaperThumbnail
import app.model.Badge
import app.util.DateUtils
import app.util3.RealmItemFilters

import butterknife.BindView
import butterknife.ButterKnife

import java.util.Date

import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SquaredImageView

class MyTicketAdapter(private val mContext: Context, private val layoutResId: Int, private val showEndPeriod: Boolean) : ArrayAdapter<Badge>(mContext, layoutResId) {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    private val datePattern = "yyyy/M/d"

    /**
     * endPeriod is in seconds, so it is scaled to milliseconds, formatted as yyyy/M/d and placed
     * into text_end_period. A null timestamp gives an empty string and a null format result gives
     * null.
     */
    private fun formatEndPeriod(context: Context, timestamp: Long?): String? {
        var res: String? = ""
        if (timestamp == null) return res
        res = DateUtils.formatDate(Date(timestamp * 1000), datePattern)
        if (res == null) return null
        res = context.getString(R.string.text_end_period, res)
        return res
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val badge = getItem(position)
        if (holder.thumbnailImageView != null) {
            holder.thumbnailImageView!!.loadWallpaperThumbnail(mContext, badge?.iconUri)
        }

        if (showEndPeriod) {
            holder.endPeriodTextView?.setTextColor(RealmItemFilters.endPeriodTextColor(mContext, badge?.remainingTime))
            holder.endPeriodTextView?.text = formatEndPeriod(mContext, badge?.endPeriod)
        } else {
            // showEndPeriod is fixed for each adapter, so a hidden label never has to be made
            // visible again on a recycled cell.
            holder.endPeriodTextView?.visibility = View.GONE
        }
        return view
    }

    class ViewHolder(view: View) {
        @BindView(R.id.thumbnailImageView)
        @JvmField var thumbnailImageView: SquaredImageView? = null
        @BindView(R.id.endPeriodTextView)
        @JvmField var endPeriodTextView: TextView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }
}
