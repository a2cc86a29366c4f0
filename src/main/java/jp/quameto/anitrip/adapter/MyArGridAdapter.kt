/*
 * Fills a grid of Badge cells with a thumbnail and, when the adapter is built with showEndPeriod,
 * an end-period label whose text and colour come from RealmItemFilters. getView reuses cells
 * through a ViewHolder kept in the view tag.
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

import app.image.loadUserIcon

import app.util3.RealmItemFilters

import jp.quameto.anitrip.R

class MyArGridAdapter(private val mContext: Context,
                      private val layoutResId: Int,
                      private val showEndPeriod: Boolean)
    : ArrayAdapter<Badge>(mContext, layoutResId) {

    private val inflater = LayoutInflater.from(mContext)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val holder: ViewHolder

        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        }
        else {
            view = convertView
            holder = view!!.tag as ViewHolder
        }

        val playerCardItem = getItem(position)

        // Prefers iconUri and falls back to itemUri; a null item, or both URIs null, gives a null
        // path.
        val path : String? = playerCardItem?.iconUri ?: playerCardItem?.itemUri

        holder.thumbnailImageView?.loadUserIcon(mContext, path)

        if (showEndPeriod) {
            holder.endPeriodTextView?.setTextColor(RealmItemFilters.endPeriodTextColor(mContext, playerCardItem?.remainingTime))
            holder.endPeriodTextView?.text = RealmItemFilters.endPeriodText(mContext, playerCardItem?.endPeriod)
        } else {
            // Visibility is set only here because showEndPeriod is fixed for the adapter's life,
            // so every recycled cell takes the same branch.
            holder.endPeriodTextView?.visibility = View.GONE
        }

        return view!!
    }

    class ViewHolder(view: View) {
        @BindView(R.id.thumbnailImageView) @JvmField var thumbnailImageView : ImageView? = null
        @BindView(R.id.endPeriodTextView) @JvmField var endPeriodTextView : TextView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }

}
