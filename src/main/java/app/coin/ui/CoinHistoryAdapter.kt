/*
 * Lists the user's coin usage history the same way as the expiration list. Each CoinHistoryItem
 * reports its viewType, and onCreateViewHolder maps 2 to a loading row, 3 to a bottom text row and
 * anything else to a history row. Only history rows are filled, with the used-at date, coin count
 * and name. Setting items redraws the whole list.
 */
package app.coin.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.inflateView
import jp.quameto.anitrip.R

class CoinHistoryAdapter(private val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items : List<CoinHistoryItem> = emptyList()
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
        // Other row kinds show only their inflated layout.
        if(item is CoinHistoryItem.HistoryDataItem){
            // The cast holds because HistoryDataItem reports 1, which reaches the else branch that
            // builds HistoryViewHolder.
            holder as HistoryViewHolder
            holder.dateView.text = item.data.usedAtText
            holder.coinView.text = item.data.coinNumText
            holder.nameView.text = item.data.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            // These numbers must stay different from the data item's 1; if they matched, data rows
            // would get a plain holder and the cast in onBindViewHolder would throw.
            CoinHistoryItem.HistoryLoadingItem().viewType -> {
                LoadingViewHolder(parent)
            }
            CoinHistoryItem.HistoryBottomTextItem().viewType -> {
                BottomTextViewHolder(parent)
            }
            else -> {
                HistoryViewHolder(parent)
            }
        }
    }

    private inner class HistoryViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_user_coin_histoey)){
        val dateView : TextView by lazy { itemView.findViewById(R.id.dateTextView) }
        val coinView : TextView by lazy { itemView.findViewById(R.id.coinTextView) }
        val nameView : TextView by lazy { itemView.findViewById(R.id.nameTextView) }
    }

    inner class LoadingViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_loading))

    inner class BottomTextViewHolder(parent : ViewGroup) : RecyclerView.ViewHolder(parent.inflateView(R.layout.recycleritem_user_coin_bottom_text))

}
