/*
 * Lists coin expiration rows, possibly with a loading row and a bottom text row, and picks each
 * row's layout from its CoinExpirationItem viewType. getItemViewType reports the item's number,
 * and onCreateViewHolder maps that number back to a holder kind. onBindViewHolder fills only
 * expiration rows, with date and amount text. Setting items redraws the whole list.
 */
package app.coin.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.inflateView
import jp.quameto.anitrip.R

class CoinExpirationAdapter(private val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items : List<CoinExpirationItem> = emptyList()
        set(value) {
            field = value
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
        // Loading and bottom text rows show a fixed layout, so nothing is bound to them.
        if(item is CoinExpirationItem.ExpirationDataItem){
            // The cast holds because a data item has viewType 1, which falls to the else branch
            // that builds ExpirationViewHolder.
            holder as ExpirationViewHolder
            holder.dateView.text = item.data.expirationText
            holder.coinView.text = item.data.numText
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            // A temporary item is built on each call just to read its viewType, 2 here and 3
            // below; any other number, including 1, gets an expiration row.
            CoinExpirationItem.ExpirationLoadingItem().viewType -> {
                LoadingViewHolder(parent)
            }
            CoinExpirationItem.ExpirationBottomTextItem().viewType -> {
                BottomTextViewHolder(parent)
            }
            else -> {
                ExpirationViewHolder(parent)
            }
        }
    }

    inner class ExpirationViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_user_coin_expiration)){
        val dateView : TextView by lazy { itemView.findViewById(R.id.dateTextView) }
        val coinView : TextView by lazy { itemView.findViewById(R.id.coinTextView) }
    }

    inner class LoadingViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_loading))

    inner class BottomTextViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_user_coin_bottom_text))
}
