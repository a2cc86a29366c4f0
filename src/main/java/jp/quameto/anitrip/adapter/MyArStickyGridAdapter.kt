/*
 * Feeds a grouped grid of Badges in which each cell shows a thumbnail and an end-period label.
 * getGroupId groups badges by tagId, and getGroupView draws a header with the title of the badge
 * at the given position. Both views reuse rows through holders kept in the view tag. The
 * constructor's layoutResId only reaches ArrayAdapter, because cells and headers inflate fixed
 * layouts.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import app.model.Badge

import app.adapter.GroupedAdapter

import app.image.loadWallpaperThumbnail

import app.util3.RealmItemFilters

import jp.quameto.anitrip.R

class MyArStickyGridAdapter(private val mContext: Context, layoutResId: Int)
    : ArrayAdapter<Badge>(mContext, layoutResId), GroupedAdapter {

    private val inflater = LayoutInflater.from(mContext)

    override fun getGroupView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val holder: HeaderViewHolder

        if (convertView == null) {
            view = inflater.inflate(R.layout.headeritem_my_ar, parent, false)
            holder = HeaderViewHolder(view)
            view.tag = holder
        }
        else {
            view = convertView
            holder = view!!.tag as HeaderViewHolder
        }

        // The item must exist: a null item throws here.
        val wallpaperCardItem = getItem(position)!!
        holder.textView!!.text = wallpaperCardItem.title

        return view!!
    }

    /**
     * Badges with equal tagId values share a group id; a null tagId throws.
     */
    override fun getGroupId(position: Int): Long {
        val badge = getItem(position)!!
        return badge.tagId!!.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val holder: ItemViewHolder

        if (convertView == null) {
            view = inflater.inflate(R.layout.griditem_my_ar, parent, false)
            holder = ItemViewHolder(view)
            view.tag = holder
        }
        else {
            view = convertView
            holder = view!!.tag as ItemViewHolder
        }

        val wallpaperCardItem = getItem(position)!!

        // iconUri is used first, then itemUri, and the path may still end up null.
        val path : String? = wallpaperCardItem.iconUri ?: wallpaperCardItem.itemUri

        holder.thumbnailImageView?.loadWallpaperThumbnail(mContext, path)
        // Colour and text are set on every bind, so a recycled cell does not keep the previous
        // badge's end period.
        holder.endPeriodTextView?.setTextColor(RealmItemFilters.endPeriodTextColor(mContext, wallpaperCardItem.remainingTime))
        holder.endPeriodTextView?.text = RealmItemFilters.endPeriodText(mContext, wallpaperCardItem.endPeriod)

        return view!!
    }

    class HeaderViewHolder(view: View?) {
        @BindView(R.id.textView) @JvmField var textView : TextView? = null

        init {
            ButterKnife.bind(this, view!!)
        }
    }

    class ItemViewHolder(view: View) {
        @BindView(R.id.thumbnailImageView) @JvmField var thumbnailImageView : ImageView? = null
        @BindView(R.id.endPeriodTextView) @JvmField var endPeriodTextView : TextView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }

}
