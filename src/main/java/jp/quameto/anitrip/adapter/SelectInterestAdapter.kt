/*
 * Shows a RecyclerView list of Place items as title banners the user can pick from, and marks a
 * place as picked when its favorite value is non-zero. A full bind loads the banner or hides the
 * image, sets the picked look and sends clicks to the listener with the row's position. A bind
 * whose first payload is the Int 291 refreshes only the picked look and leaves the banner as it
 * is. The ViewHolder's image fields are filled by ButterKnife when onCreateViewHolder builds it,
 * and ViewHolder_ViewBinding can fill and clear the same fields by id.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import butterknife.internal.Utils

import adapter.BaseListAdapter
import app.image.loadImageWithPlaceholders
import app.model.Place

import jp.quameto.anitrip.R

class SelectInterestAdapter(private val context: Context,
                            private val listener: BaseListAdapter.OnItemClickListener) : BaseListAdapter<Place, SelectInterestAdapter.ViewHolder>() {
    private val inflater: LayoutInflater

    /**
     * Both image fields stay null until ButterKnife.bind in init fills them from the inflated row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField
        @BindView(R.id.selectedImageView)
        var selectedImageView: ImageView? = null
        @JvmField
        @BindView(R.id.titleImageView)
        var titleImageView: ImageView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }

    /**
     * Sets both ViewHolder image fields from a view by id and nulls them on unbind. A second
     * unbind throws IllegalStateException.
     */
    internal class ViewHolder_ViewBinding : Unbinder {
        private var target: ViewHolder? = null

        @UiThread
        constructor(target: ViewHolder, source: View) {
            this.target = target

            target.titleImageView = Utils.findOptionalViewAsType<ImageView>(source, R.id.titleImageView, "field 'titleImageView'", ImageView::class.java)
            target.selectedImageView = Utils.findOptionalViewAsType<ImageView>(source, R.id.selectedImageView, "field 'selectedImageView'", ImageView::class.java)
        }

        override fun unbind() {
            val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

            this.target = null

            target.titleImageView = null
            target.selectedImageView = null
        }
    }

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val place = getItem(position)!!
        // GONE also removes the banner's space when the place has no title banner.
        if (place.titleTopBanner != null) {
            holder.titleImageView!!.visibility = View.VISIBLE
            holder.titleImageView?.let {
                it.loadImageWithPlaceholders(context, place.titleTopBanner.resourceUri, R.drawable.loading_title_top_banner, R.drawable.noimage_title_top_banner)
            }
        } else {
            holder.titleImageView!!.visibility = View.GONE
        }

        // Null and 0 both mean not picked. The picked look is the banner at half alpha plus a
        // visible mark, and the payload branch below repeats this rule, so the two must change
        // together.
        if (place.favorite != null && place.favorite != 0) {
            holder.titleImageView!!.alpha = 0.5f
            holder.selectedImageView!!.visibility = View.VISIBLE
        } else {
            holder.titleImageView!!.alpha = 1f
            holder.selectedImageView!!.visibility = View.GONE
        }

        // The listener receives the position captured at bind time, so a row that moves without
        // being rebound reports its old position.
        holder.itemView.setOnClickListener { listener.onItemClick(it, position) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any> ) {
        // An empty payload list means a full rebind.
        if(payloads.isEmpty()) {
           onBindViewHolder(holder, position)
        } else {
            // Only the first payload is read, and it must be an Int or the cast throws. Any value
            // other than 291 leaves the row unchanged.
            val type = payloads.get(0) as Int
            // payload that only refreshes the selected state
            if(type == 291) {
                val place = getItem(position)!!
                if (place.favorite != null && place.favorite != 0) {
                    holder.titleImageView!!.alpha = 0.5f
                    holder.selectedImageView!!.visibility = View.VISIBLE
                } else {
                    holder.titleImageView!!.alpha = 1f
                    holder.selectedImageView!!.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row uses the same layout, so viewType is ignored.
        return ViewHolder(inflater.inflate(R.layout.listitem_firstboot_title_list, parent, false))
    }

    companion object
}
