/*
 * Binds DownloadTaskInfo items into list rows for an ArrayAdapter-backed list. A row layout is
 * inflated only when no recycled view is passed in, and its child views are cached in a ViewHolder
 * stored on the view's tag. Each getView call then reads the item at that position and fills the
 * title and the thumbnail. It also fills an end-period label whose colour comes from
 * RealmItemFilters given the item's expiresAt and whose text comes from RealmItemFilters given its
 * downloadedBytes.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.download.model.DownloadTaskInfo
import app.image.loadWallpaperThumbnail
import app.util3.RealmItemFilters
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SquaredImageView

/**
 * The resource id 0 is passed to ArrayAdapter because getView inflates its own row layout and
 * never uses the default row creation.
 */
class ExpirationAdapter(context: Context, currentId: Int) : ArrayAdapter<DownloadTaskInfo>(context, 0) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private class ViewHolder(view: View) {
        internal val title = view.findViewById<View>(R.id.titleTextView) as TextView
        internal val thumbnail = view.findViewById<View>(R.id.thumbnailImageView) as SquaredImageView
        internal val endPeriod = view.findViewById<View>(R.id.endPeriodTextView) as TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertViewTmp: View? = convertView
        // A null convertView means no recycled row is available, so only then is the layout
        // inflated and a holder attached, and later binds reuse those lookups.
        if (convertViewTmp == null) {
            convertViewTmp = inflater.inflate(R.layout.listitem_present_ar, parent, false)
            convertViewTmp!!.tag = ViewHolder(convertViewTmp)
        }

        val task = getItem(position)
        // The cast holds for every row this method creates, since each gets a ViewHolder tag right
        // after inflation.
        val holder = convertViewTmp!!.tag as ViewHolder

        // getItem can return null, and the !! makes a null item throw here before any field is
        // bound.
        holder.title.setText(task!!.name)

        // Uses iconUri when it is set and falls back to url when it is null.
        holder.thumbnail.loadWallpaperThumbnail(context, task.iconUri ?: task.url)

        holder.endPeriod.setTextColor(RealmItemFilters.endPeriodTextColor(getContext(), task.expiresAt))
        holder.endPeriod.setText(RealmItemFilters.endPeriodText(getContext(), task.downloadedBytes))

        return convertViewTmp
    }
}
