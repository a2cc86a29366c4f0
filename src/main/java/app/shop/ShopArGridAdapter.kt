/*
 * Fills each grid cell from the ShopItemContent at its position. The icon loads into the thumbnail
 * view with a loading placeholder and a no-image placeholder, the description goes into the title
 * text, and the end-period text is hidden. A recycled convertView is reused, and otherwise
 * layoutResId is inflated, so that layout must contain all three views.
 */
package app.shop

import android.app.Activity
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
 * Grid cells of a shop item's AR contents: the icon and the description.
 */
class ShopArGridAdapter(activity: Activity, private val layoutResId: Int) : ArrayAdapter<ShopItemContent>(activity, layoutResId) {

    private val inflater = LayoutInflater.from(activity)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // getItem may return null. The !! throws in that case, so the positions must lie within
        // the adapter's items.
        val item = getItem(position)!!
        val view = convertView ?: inflater.inflate(layoutResId, parent, false)
        view.findViewById<SquaredImageView>(R.id.thumbnailImageView).loadImageWithPlaceholders(
                context, item.iconlUri,
                R.drawable.loading_title_banner, R.drawable.noimage_title_banner
        )
        view.findViewById<TextView>(R.id.titleTextView).text = item.description
        view.findViewById<TextView>(R.id.endPeriodTextView).visibility = View.GONE
        return view
    }
}
