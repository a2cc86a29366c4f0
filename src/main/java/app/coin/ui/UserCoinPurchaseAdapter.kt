/*
 * Shows a list of coin purchase entries in a RecyclerView, with optional loading and end rows.
 * updateItems replaces the whole list and redraws every row. getItemViewType reads each item's
 * viewType, and onCreateViewHolder turns that code back into a holder, so the codes link the two.
 */
package app.coin.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.inflateView
import jp.quameto.anitrip.R
import jp.quameto.anitrip.entity.serializable.Coin

class UserCoinPurchaseAdapter(private val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items : List<AdapterItem> = emptyList()

    /**
     * Returns the list last given to updateItems, or an empty list before the first update.
     */
    fun currentItems(): List<AdapterItem> = items

    fun updateItems(items: List<AdapterItem>) {
        // The list is kept as given, not copied, and notifyDataSetChanged rebinds all rows rather
        // than animating single changes.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun getItemViewType(position: Int): Int {
        return this.items[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this.items[position]
        // Loading and end rows show static layouts, so only purchase rows need binding.
        if(item is AdapterItem.Purchase){
            holder as PurchaseViewHolder
            // Purchase entries get the paid label and all others the bonus label.
            holder.typeView.text = if (item.data.isPurchase()) Coin.paidCoinLabel else Coin.bonusCoinLabel
            holder.dateView.text = item.data.formatCreatedAt()
            holder.coinView.text = item.data.formatCoinNum()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            // The codes are read from fresh instances; any code other than 2 or 3, including 1,
            // makes a purchase row.
            AdapterItem.LoadingItem().viewType -> {
                LoadingViewHolder(parent)
            }
            AdapterItem.EndItem().viewType -> {
                BottomTextViewHolder(parent)
            }
            else -> {
                PurchaseViewHolder(parent)
            }
        }
    }

    inner class PurchaseViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_user_coin_purchase)){
        /**
         * Looked up lazily on first access and then cached per holder.
         */
        val typeView : TextView by lazy { itemView.findViewById(R.id.typeTextView) }
        val dateView : TextView by lazy { itemView.findViewById(R.id.dateTextView) }
        val coinView : TextView by lazy { itemView.findViewById(R.id.coinTextView) }
    }

    inner class LoadingViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_loading))

    inner class BottomTextViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_user_coin_bottom_text))
}
