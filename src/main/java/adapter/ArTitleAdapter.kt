/*
 * Binds ArItem entries to image tiles in a RecyclerView and highlights one selected position. Each
 * tile is filled either from a drawable the item picks or from a bitmap fetched through
 * ResourceBitmapCache. setSelectedPosition records the selection and asks for the old and new rows
 * to rebind. onBindViewHolder then reads selectedPosition and the image view's tag, which
 * onCreateViewHolder seeds with 0L and binding replaces with the item's id. Rows are read from the
 * list kept by BaseListAdapter.
 */
package adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.download.ResourceBitmapCache
import app.download.ResultListener
import app.util3.SampledBitmapLoader
import app.util3.ViewUtils
import jp.quameto.anitrip.R
import marker.ArItem

class ArTitleAdapter(private val context: Context, loader: ResourceBitmapCache) : BaseListAdapter<ArItem, RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Passed to every load call: width -1 and height taken from the ar_panel_ar_title_height
     * dimension.
     */
    private val placeholderLayoutParams: SampledBitmapLoader = SampledBitmapLoader(-1, context.getResources().getDimensionPixelSize(R.dimen.ar_panel_ar_title_height))
    private var loader: ResourceBitmapCache? = null
    /**
     * Reset to RecyclerView.NO_POSITION in init. Any negative value means no row is selected, so
     * setSelectedPosition skips notifying an old row.
     */
    private var selectedPosition = -1

    init {
        setLoader(loader)
        selectedPosition = RecyclerView.NO_POSITION
    }

    fun setSelectedPosition(position: Int) {
        // The old row is notified before the field changes, but RecyclerView rebinds on a later
        // layout pass, so both rows are bound against the new value. Moving from 2 to 5 clears the
        // highlight on 2 and sets it on 5.
        if (selectedPosition >= 0) {
            this.notifyItemChanged(selectedPosition)
        }
        this.notifyItemChanged(position)

        selectedPosition = position
    }

    override fun getItemId(position: Int): Long {
        val item = this.getItem(position)
        val record = item.getRecord()
        // Every item without a record gets id 0L.
        return record?.getId() ?: 0L
    }

    fun setLoader(loader: ResourceBitmapCache?) {
        this.loader = loader
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this.getItem(position)
        val viewHolder = holder as ArTitleViewHolder
        viewHolder.rootLayout.setSelected(position == selectedPosition)

        val loader = this.loader
        // With no loader every tile shows the no-image icon, and the tag is left as it was.
        if (loader == null) {
            viewHolder.imageView.setImageResource(R.drawable.ico_ar_noimage)
            return
        }

        val itemId = getItemId(position)
        // The cast relies on onCreateViewHolder having set a Long tag. The tag holds the item id
        // the holder last showed, and the loading icon is shown only when that id changes.
        // Rebinding the same item, such as id 42 after a selection change, keeps its current
        // image.
        val tag = viewHolder.imageView.getTag() as Long
        if (tag != itemId) {
            viewHolder.imageView.setImageResource(R.drawable.ico_ar_loading)
            viewHolder.imageView.setTag(itemId)
        }

        val record = item.getRecord()
        if (record == null) {
            // With no record, the item chooses a drawable from the selection state just applied to
            // rootLayout.
            viewHolder.imageView.setImageResource(item.pick(viewHolder.rootLayout.isSelected()))
        } else {
            loader.load(context, record, placeholderLayoutParams, object : ResultListener {
                override fun onResult(bitmap: Bitmap?) {
                    ViewUtils.setImageOrResource(viewHolder.imageView, bitmap, R.drawable.ico_ar_noimage)
                }

                override fun onError(error: Throwable) {
                    viewHolder.imageView.setImageResource(R.drawable.ico_ar_noimage)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.recycleritem_my_ar_title, parent, false)
        val viewHolder: ArTitleViewHolder = ArTitleViewHolder(view)
        // Seeds the tag that onBindViewHolder casts to Long and compares with item ids.
        viewHolder.imageView.setTag(0L)
        return viewHolder
    }

    internal class ArTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootLayout: FrameLayout = view.findViewById<FrameLayout>(R.id.rootLayout)
        val imageView: ImageView

        init {
            this.imageView = view.findViewById<ImageView>(R.id.imageView)
        }
    }

    companion object {
    }
}
