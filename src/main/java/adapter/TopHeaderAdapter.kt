/*
 * Supplies a RecyclerView with a looping header carousel of Place, Event or Topic banners.
 * getItemCount reports baseCount times 1000 positions, and each bound position is mapped back onto
 * the stored list with a modulo, so scrolling appears endless. onCreateViewHolder measures the
 * display's real width and stores 80% of it in itemWidth, which onBindViewHolder uses to size each
 * row at 16:9. Clicks pass the wrapped position to the supplied listener.
 */
package adapter

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.image.loadImageWithPlaceholders
import app.model.Event
import app.model.Model
import app.model.Place
import app.model.Topic
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.ScaledImageView

class TopHeaderAdapter(
    private val context: Context,
    private val listener: BaseListAdapter.OnItemClickListener,
    private val baseCount: Int
) : BaseListAdapter<Model, TopHeaderAdapter.SpotViewHolder>() {

    companion object {
        private const val RECYCLER_ITEM_MULTIPLIER = 1000
    }

    private val inflater = LayoutInflater.from(context)
    private var itemWidth = 0

    class SpotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mBanner = itemView.findViewById<View>(R.id.baseImageView) as ScaledImageView
    }

    override fun getItemCount(): Int {
        // The count comes from baseCount rather than the stored list; for example, a baseCount of
        // 4 gives 4000 positions.
        return baseCount * RECYCLER_ITEM_MULTIPLIER
    }

    override fun onBindViewHolder(holder: SpotViewHolder, i: Int) {
        // Wraps the adapter position onto the real list, so i = 2005 with 4 stored items maps to
        // 1; an empty list makes this modulo throw ArithmeticException.
        val position = i % super.getItemCount()
        if (super.getItemCount() > position && getItem(position) != null) {
            val item = getItem(position)
            var bannerUri: String? = null

            // Any other model type leaves bannerUri null, and only the placeholder drawables are
            // used.
            if (item is Place) {
                bannerUri = item.getTopBanner().resourceUri
            } else if (item is Event) {
                bannerUri = item.topBannerUri
            } else if (item is Topic) {
                bannerUri = item.topBannerUri
            }

            val w = itemWidth
            // Row height is 9/16 of the width with the fraction dropped, so a width of 1000 gives
            // 562.
            holder.itemView.layoutParams = LinearLayout.LayoutParams(w, (w * 9.0f / 16.0f).toInt())

            holder.mBanner.loadImageWithPlaceholders(context, bannerUri,
                R.drawable.loading_spot_large, R.drawable.noimage_spot_large)
            // The tag holds the bound model so click handlers can read it from the view.
            holder.itemView.tag = item
        }

        // The listener is set on every bind, including rows skipped above, and receives the
        // wrapped position rather than the adapter position.
        holder.itemView.setOnClickListener { v ->
            listener.onItemClick(v, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SpotViewHolder {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val size = Point()
        wm?.defaultDisplay?.getRealSize(size)
        // A real width of 1080 px gives 864; without a WindowManager the point stays 0,0 and
        // itemWidth becomes 0.
        itemWidth = (size.x * 0.8f).toInt()
        val view = inflater.inflate(R.layout.listitem_top_header_info, parent, false)
        return SpotViewHolder(view)
    }
}
