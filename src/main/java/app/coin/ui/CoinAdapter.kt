/*
 * Shows a list of purchasable coin packs in a RecyclerView, one row per Coin2, filled from the
 * coin's text fields and the store SKU price. Callers replace items as a whole, which redraws
 * every row. They set onItemClick to learn which pack was tapped. Each row holder looks up its
 * views lazily on first use and keeps them for later binds.
 */
package app.coin.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Coin2
import app.image.render
import app.image.setBorder
import app.image.dpToPx
import app.image.getColor
import app.image.inflateView
import app.image.loadImageCrossFade
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.ScaledImageView

class CoinAdapter(private val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list redraws every row at once, with no per-row change animations.
     */
    var items : List<Coin2> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Defaults to a no-op, so taps made before a handler is set do nothing.
     */
    var onItemClick : (data : Coin2) -> Unit = {}

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = this.items[position]
        // The cast holds because onCreateViewHolder only ever builds CoinViewHolder.
        val viewHolder = (holder as CoinViewHolder)
        viewHolder.purchaseCoinView.text = data.coin.paidCoinText
        viewHolder.totalCoinView.text = data.coin.totalCoinText
        viewHolder.freeCoinView.text = data.coin.freeCoinText
        viewHolder.priceView.text = data.skuDetails.price
        viewHolder.descriptionView.text = data.coin.description
        // The border width is turned into whole pixels with toInt, which drops any fraction, while
        // the last value stays a float.
        viewHolder.descriptionView.setBorder(context.dpToPx(1f).toInt(), context.getColor(R.color.coin_text), context.dpToPx(3f))
        // The flag is recomputed on every bind so a recycled row does not keep the state of the
        // pack it showed before.
        viewHolder.descriptionView.render(data.coin.description.isEmpty())
        viewHolder.imageView.loadImageCrossFade(context = context, url = data.coin.iconlUri)
        // The listener is replaced on each bind so a recycled row reports the pack it now shows,
        // not an earlier one.
        viewHolder.itemView.setOnClickListener { onItemClick(data) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CoinViewHolder(parent)
    }

    private class CoinViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_coin)){
        val totalCoinView : TextView by lazy { itemView.findViewById(R.id.totalCoinTextView) }
        val purchaseCoinView : TextView by lazy { itemView.findViewById(R.id.purchaseCoinTextView) }
        val freeCoinView : TextView by lazy { itemView.findViewById(R.id.freeCoinTextView) }
        val priceView : TextView by lazy { itemView.findViewById(R.id.priceTextView) }
        val descriptionView : TextView by lazy { itemView.findViewById(R.id.descriptionTextView) }
        val imageView : ScaledImageView by lazy { itemView.findViewById(R.id.imageView) }
    }
}
