package adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.ItemBitmapLoader
import app.image.loadImage
import app.util3.SampledBitmapLoader
import jp.quameto.anitrip.R
import marker.SceneInfo

class MyArAdapter(mContext: Context, loader: ItemBitmapLoader) : BaseListAdapter<SceneInfo, RecyclerView.ViewHolder>() {

    companion object

    private val context = mContext
    private val inflater = LayoutInflater.from(context)
    private val emptyLayoutParams: SampledBitmapLoader
    private var selectedId: Long = 0
    private var selectedPosition: Int = 0

    private var loader: ItemBitmapLoader? = null

    init {
        val height = context.resources.getDimensionPixelSize(R.dimen.ar_panel_ar_height)
        emptyLayoutParams = SampledBitmapLoader(ViewGroup.LayoutParams.MATCH_PARENT, height)

        setLoader(loader)

        // -1 means the selected row's position is unknown.
        selectedPosition = -1
    }

    fun setLoader(loader: ItemBitmapLoader?) {
        this.loader = loader
    }

    /**
     * Positions are invalid once the items are cleared. selectedId is kept so findSelectedPosition
     * can find the row again after a reload.
     */
    @Synchronized
    override fun clearItems() {
        super.clearItems()
        selectedPosition = -1
    }

    /**
     * Both the old and the new row are notified so each rebinds its selected state. The old
     * position must be read before it is overwritten.
     */
    fun selectItem(position: Int) {
        val sceneInfo = getItem(position)
        selectedId = sceneInfo.source?.id?.toLong() ?: sceneInfo.timestamp
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
        notifyItemChanged(position)
        selectedPosition = position
    }

    /**
     * The id is the source id, or the timestamp when there is no source. selectItem and
     * onBindViewHolder use the same rule.
     */
    override fun getItemId(position: Int): Long {
        val sceneInfo = getItem(position)
        return sceneInfo.source?.id?.toLong() ?: sceneInfo.timestamp
    }

    /**
     * Does nothing while a position is known. It matches only items that have a source, so the
     * position stays -1 when no source id matches.
     */
    fun findSelectedPosition() {
        if (selectedPosition != -1) return

        for (i in 0 until itemCount) {
            val detail = getItem(i).source
            if (detail != null && detail.id.toLong() == selectedId) {
                selectedPosition = i
                break
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val arViewHolder = holder as ArViewHolder

        val arId = getItemId(i)
        // Selection is drawn through isSelected by comparing ids, not positions, so it follows the
        // item.
        arViewHolder.image.isSelected = arId == selectedId

        val sceneInfo = getItem(i)
        val detail = sceneInfo.source
        if (detail != null) {
            arViewHolder.image.loadImage(context, detail.thumbnailUri ?: detail.imageOriginalUri)

            bindMeguriPoint(arViewHolder, detail.updatedAt)
        } else {
            // Without a source, the title is used as the image URI.
            arViewHolder.image.setImageURI(Uri.parse(sceneInfo.title))

            bindMeguriPoint(arViewHolder, null)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.recycleritem_my_ar, viewGroup, false)
        val holder = ArViewHolder(view)
        holder.image.tag = 0L
        return holder
    }

    /**
     * Hidden for a null or zero value. Otherwise the value fills the meguri_point_textview format.
     */
    private fun bindMeguriPoint(holder: ArViewHolder, point: Long?) {
        if (point == null || point == 0L) {
            holder.meguriPoint.visibility = View.GONE
            return
        }

        holder.meguriPoint.visibility = View.VISIBLE
        val text = String.format(context.getString(R.string.meguri_point_textview), point)
        holder.meguriPoint.text = text
    }

    private class ArViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val image = view.findViewById<ImageView>(R.id.imageView)
        internal val meguriPoint = view.findViewById<TextView>(R.id.meguriPointTextView)
    }
}
