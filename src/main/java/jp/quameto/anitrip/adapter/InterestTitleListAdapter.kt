/*
 * Lists Place items in rows built from TitleListItemView. Each row shows the place's name and,
 * when the place has a title-list banner, a rounded image loaded from that banner. The ViewHolder
 * kept in each row's tag lets a reused convertView skip the ButterKnife binding.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.image.loadRoundedImage
import app.model.Place
import butterknife.BindView
import butterknife.ButterKnife
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.TitleListItemView

class InterestTitleListAdapter(context: Context, resourceId: Int) : ArrayAdapter<Place>(context, resourceId) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            // The row view is constructed directly, so the resourceId passed to the constructor
            // plays no part in building it.
            view = TitleListItemView(context)
            holder = ViewHolder(view)
            view.setTag(holder)
        } else {
            view = convertView
            holder = convertView.getTag() as ViewHolder
        }
        val place = getItem(position)
        holder.setPosition(position)
        if (place!!.titleListBanner != null) {
            holder.titleImageView!!.visibility = View.VISIBLE
            // The image is loaded from the banner's URI.
            holder.titleImageView?.loadRoundedImage(context, place.titleListBanner!!.resourceUri)
        } else {
            // INVISIBLE, unlike GONE, keeps the image's space in the row when there is no banner.
            holder.titleImageView!!.visibility = View.INVISIBLE
        }
        holder.titleNameTextView!!.text = place.name
        return view
    }

    class ViewHolder(view: View) {

        private var position = 0

        @JvmField
        @BindView(R.id.titleImageView)
        var titleImageView: ImageView? = null

        @JvmField
        @BindView(R.id.titleNameTextView)
        var titleNameTextView: TextView? = null

        init {
            ButterKnife.bind(this, view)
        }

        fun setPosition(position: Int) {
            this.position = position
        }
    }

}
