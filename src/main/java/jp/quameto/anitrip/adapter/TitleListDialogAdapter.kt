/*
 * Supplies rows for a list of Place items, where each row is a TitleTagListItemView. Its image and
 * name views are looked up once by ButterKnife and cached in a ViewHolder kept in the view's tag.
 * getView either builds that view and holder or reuses a recycled one, then fills in the banner
 * and the place name for the requested position.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.image.loadImageWithPlaceholders
import app.model.Place
import butterknife.BindView
import butterknife.ButterKnife
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.TitleTagListItemView

class TitleListDialogAdapter(context: Context, index: Int) : ArrayAdapter<Place>(context, 0) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val view: View
        if (convertView == null) {
            view = TitleTagListItemView(context)
            viewHolder = ViewHolder(view)
            // Storing the holder in the tag lets the else branch get it back from a recycled
            // convertView without looking the child views up again.
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        // The safe calls on place mean a null item gives a null image URI and a null name rather
        // than an exception.
        val place = getItem(position)
        viewHolder.setPosition(position)
        if (viewHolder.titleImageView != null) {
            viewHolder.titleImageView!!.loadImageWithPlaceholders(
                context,
                place?.titleListBanner?.resourceUri,
                R.drawable.img_na,
                R.drawable.img_na
            )
        }
        viewHolder.titleNameTextView!!.text = place?.name
        return view
    }

    class ViewHolder(view: View) {
        @JvmField
        @BindView(R.id.titleImageView)
        var titleImageView: ImageView? = null

        @JvmField
        @BindView(R.id.titleNameTextView)
        var titleNameTextView: TextView? = null

        private var position = 0

        init {
            ButterKnife.bind(this, view)
        }

        fun setPosition(position: Int) {
            this.position = position
        }
    }
}
