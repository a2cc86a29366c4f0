/*
 * Shows each Badge item as a thumbnail only, using the same pattern of a tag-held ViewHolder whose
 * views ButterKnife binds when a row is first inflated. The adapter's item type is nullable, so a
 * null item passes a null icon URI to the thumbnail loader.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import app.image.loadWallpaperThumbnail
import app.model.Badge

import butterknife.BindView
import butterknife.ButterKnife

import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SquaredImageView

class MyWallpaperAdapter(context: Context, private val layoutResource: Int) :
    ArrayAdapter<Badge?>(context, layoutResource) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            view = inflater.inflate(layoutResource, parent, false)
            holder = ViewHolder(view)
            view.setTag(holder)
        } else {
            view = convertView
            // The cast relies on every recycled view having come from this adapter, since only
            // this adapter sets the holder as the tag.
            holder = view.getTag() as ViewHolder
        }
        val wallpaper: Badge? = getItem(position)
        holder.position = (position)

        // The thumbnail is loaded on every call because a recycled holder still shows the image of
        // the item it last displayed.
        holder.thumbnailImageView?.loadWallpaperThumbnail(context, wallpaper?.iconUri)

        return view
    }


    class ViewHolder(view: View) {
        var position: Int = 0

        @JvmField
        @BindView(R.id.thumbnailImageView)
        var thumbnailImageView: SquaredImageView? = null

        init {
            ButterKnife.bind(this, view)
        }

    }

}
