/*
 * Fills ArrayAdapter rows for ShopItemContent, showing a banner image and a description in each.
 * getView inflates the given layout only when no recycled view is passed in. A new view gets a
 * ViewHolder stored in its tag. A reused view gets its holder back from that tag, which saves
 * repeated view lookups.
 */
package app.shop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.image.loadImageWithPlaceholders
import jp.quameto.anitrip.R
import jp.quameto.anitrip.entity.serializable.ShopItemContent
import jp.quameto.anitrip.widget.SquaredImageView

/**
 * The same layout id goes to ArrayAdapter and to getView's own inflation.
 */
class ShopListContentAdapter(context: Context, private val layoutResId: Int) : ArrayAdapter<ShopItemContent?>(context, layoutResId) {

    private val inflater = LayoutInflater.from(context)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        var view = convertView
        val holder: ViewHolder
        // First use of this row view: inflate without attaching to parent, then cache its children
        // in a holder kept in the tag.
        if(view == null) {
            view = inflater.inflate(layoutResId, parent, false)
            holder = ViewHolder().apply {
                setPosition(position)
                setBannerImageView(view!!.findViewById<SquaredImageView>(R.id.shopItemListBannerImageView))
                setTitleTextView(view.findViewById(R.id.shopItemListTitleTextView))
                setDescriptionTextView(view.findViewById(R.id.shopItemListDescTextView))
            }
            view.tag = holder
        } else {
            // Recycled view: its tag was set when it was inflated here.
            holder = view.tag as ViewHolder
        }
        holder.setPosition(position)
        val bannerImageView = holder.getBannerImageView()!!
        val context = context
        // The item must be non-null; a null entry at this position throws here. The placeholder
        // drawables cover loading and a missing image.
        bannerImageView.loadImageWithPlaceholders(
                context, item!!.iconlUri,
                R.drawable.loading_title_banner, R.drawable.noimage_title_banner
        )
        val descTextView = holder.getDescriptionTextView()!!
        descTextView.text = item.description
        return view!!
    }

    /**
     * Holds the child views found when the row was inflated, so later getView calls skip
     * findViewById.
     */
    private class ViewHolder {
        private var position = 0
        private var bannerImageView: SquaredImageView? = null
        private var titleTextView: TextView? = null
        private var descriptionTextView: TextView? = null
        fun getBannerImageView(): SquaredImageView? {
            return bannerImageView
        }

        fun getDescriptionTextView(): TextView? {
            return descriptionTextView
        }

        fun setBannerImageView(bannerImageView: SquaredImageView?) {
            this.bannerImageView = bannerImageView
        }

        fun setDescriptionTextView(descriptionTextView: TextView?) {
            this.descriptionTextView = descriptionTextView
        }

        fun setPosition(position: Int) {
            this.position = position
        }

        fun setTitleTextView(tvTitle: TextView?) {
            titleTextView = tvTitle
        }
    }
}
