/*
 * Keeps the item list behind RecyclerView adapters. Adding, clearing and counting are synchronized
 * on the adapter instance. Subclasses read rows through getItem and supply their own views.
 */
package adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder?> : RecyclerView.Adapter<VH>() {
    private val items: MutableList<T> = ArrayList<T>()
    private var notifyEnabled = false

    @Synchronized
    fun addItems(objects: Collection<T>) {
        // Captured before addAll so the notified range starts at the old end, and notifications go
        // out only when notifyEnabled is true. With 3 items, adding 2 gives start 3, count 2.
        val curSize = items.size
        this.items.addAll(objects)

        if (notifyEnabled) {
            this.notifyItemRangeInserted(curSize, objects.size)
        }
    }

    @Synchronized
    open fun clearItems() {
        items.clear()

        if (notifyEnabled) {
            this.notifyDataSetChanged()
        }
    }

    @Synchronized
    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): T {
        return items.get(position)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
