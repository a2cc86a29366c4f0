/*
 * Shows shop items in a RecyclerView, one row per ShopItem, and reports row taps through
 * onItemClick. setItems swaps in a new list and redraws everything. onCreateViewHolder inflates a
 * row whose child views ItemViewHolder looks up. onBindViewHolder then fills them from the item's
 * owned, sold-out, limited-quantity and point fields. Every bind sets each varying view in both
 * branches, so a recycled row never keeps the state of the item it showed before.
 */
package app.shop

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.dpToPx
import app.image.getColor
import app.image.hide
import app.image.inflateView
import app.image.loadWallpaperThumbnail
import app.image.makeInvisible
import app.image.setBorder
import app.image.setRoundedBackground
import app.image.setVisible
import app.image.show
import jp.quameto.anitrip.R
import jp.quameto.anitrip.entity.serializable.ShopItem
import jp.quameto.anitrip.widget.SquaredImageView

class ShopItemAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private var items = emptyList<ShopItem>()
    // No-op until a click handler is set
    var onItemClick: (ShopItem) -> Unit = {}
    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every row rebinds; there is no
     * per-item change tracking.
     */
    fun setItems(v: List<ShopItem>) {
        items = v
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Safe only because onCreateViewHolder creates ItemViewHolder for every view type.
        holder as ItemViewHolder
        val item = items[position]
        holder.titleTextView.text = item.name
        holder.descriptionTextView.text = item.description
        val imageView = holder.imageView
        imageView.loadWallpaperThumbnail(context, item.imageUri)
        val tvCoin = holder.coinTextView
        tvCoin.text = item.priceLabel
        // Owned items hide the point views and show the downloaded badge instead.
        if (item.isHaving) {
            holder.meguriPointImageView.hide()
            holder.meguriPointTextView.hide()
            holder.downloadedLayout.show()
            holder.downloadedTextView.setRoundedBackground(context.getColor(R.color.shop_item_downloaded_view), context.dpToPx(3f))
        } else {
            // Point views show only for a positive value; an item with meguriPoint 0 shows neither
            // the icon nor the label.
            holder.meguriPointImageView.setVisible(item.meguriPoint > 0)
            holder.meguriPointTextView.setVisible(item.meguriPoint > 0)
            holder.meguriPointTextView.text = item.meguriPointLabel
            holder.downloadedLayout.hide()
        }
        // Resets the label background before the branches below, so a recycled row does not carry
        // over a previous item's style.
        holder.limitationTextView.setRoundedBackground(context.getColor(R.color.transparent), context.dpToPx(3f)
        )
        // Sold out wins over limited quantity: an item that is both soldout and isUnstacked shows
        // only the sold-out label.
        if (item.soldout) {
            holder.limitationTextView.show()
            holder.limitationTextView.text = context.getString(R.string.soldout)
            holder.limitationTextView.setTextColor(context.getColor(R.color.white))
            holder.limitationTextView.setRoundedBackground(context.getColor(R.color.gray), context.dpToPx(3f)
            )
        } else if (item.isUnstacked) {
            holder.limitationTextView.show()
            holder.limitationTextView.text = context.getString(R.string.limited_quantity)
            holder.limitationTextView.setTextColor(context.getColor(R.color.blue_primary))
            holder.limitationTextView.setBorder(
                    context.dpToPx(1f).toInt(),
                    context.getColor(R.color.blue_primary),
                    context.dpToPx(3f)
            )
        } else {
            // The label is still styled by the reset above, but it is not shown for ordinary
            // items.
            holder.limitationTextView.makeInvisible()
        }
        // The purchase-state label depends only on soldout. Owned items that are not sold out
        // still read as on sale here.
        if (item.soldout) {
            holder.itemStateTextView.text = context.getString(R.string.end_of_sale)
            holder.itemStateTextView.setTextColor(context.getColor(R.color.gray))
            holder.itemStateTextView.setBorder(context.dpToPx(1f).toInt(),
                    context.getColor(R.color.gray), context.dpToPx(16f)
            )
        } else {
            holder.itemStateTextView.text = context.getString(R.string.on_sale)
            holder.itemStateTextView.setTextColor(context.getColor(R.color.deep_yellow))
            holder.itemStateTextView.setBorder(context.dpToPx(1f
            ).toInt(), context.getColor(R.color.deep_yellow), context.dpToPx(16f)
            )
        }
        // Owned and sold-out rows share the dimmed background. Otherwise it is set back to white,
        // because recycled rows would keep the last color.
        if (item.isHaving || item.soldout) {
            holder.itemView.setBackgroundColor(
                    context.getColor(R.color.shop_item_downloaded_background)
            )
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE)
        }
        // The listener is set again on each bind and captures this position's item, so taps report
        // the item currently shown.
        holder.itemView.setOnClickListener { view: View? -> onItemClick(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(parent)
    }

    /**
     * Each child view is looked up once, on first access, and then cached for this holder's
     * lifetime.
     */
    private class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_shop_item)) {
        val imageView by lazy {
            itemView.findViewById<SquaredImageView>(R.id.leftImageView)
        }
        val itemStateTextView by lazy {
            itemView.findViewById<TextView>(R.id.tvBtnPurchase)
        }
        val coinTextView by lazy {
            itemView.findViewById<TextView>(R.id.tvCoin)
        }
        val descriptionTextView by lazy {
            itemView.findViewById<TextView>(R.id.descriptionTextView)
        }
        val limitationTextView by lazy {
            itemView.findViewById<TextView>(R.id.limitationTextView)
        }
        val meguriPointImageView by lazy {
            itemView.findViewById<ImageView>(R.id.meguriPointImageView)
        }
        val meguriPointTextView by lazy {
            itemView.findViewById<TextView>(R.id.meguriPointTextView)
        }
        val titleTextView by lazy {
            itemView.findViewById<TextView>(R.id.tvItemTitle)
        }
        val downloadedLayout by lazy {
            itemView.findViewById<LinearLayout>(R.id.downloadedLayout)
        }
        val downloadedTextView by lazy {
            itemView.findViewById<TextView>(R.id.downloadedTextView)
        }
    }
}
