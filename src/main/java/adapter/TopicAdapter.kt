/*
 * Binds Topic rows into a list using a caller-supplied layout. A TopicViewHolder kept in each
 * view's tag lets recycled views skip the findViewById lookups. Each row gets a banner image with
 * loading and no-image drawables, a title and a description.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.image.loadImageWithPlaceholders
import app.model.Topic
import app.util3.ViewUtils
import jp.quameto.anitrip.R

/**
 * トピックリストアダプター
 */
class TopicAdapter(context: Context, private val layoutResId: Int) : ArrayAdapter<Topic?>(context, layoutResId) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: TopicViewHolder
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false)
            viewHolder = TopicViewHolder()
            viewHolder.position = position
            viewHolder.thumbnailView = view.findViewById<ImageView>(R.id.thumbnailImageView)
            viewHolder.titleView = view.findViewById<TextView>(R.id.titleTextView)
            viewHolder.descriptionView = view.findViewById<TextView>(R.id.descriptionTextView)

            view.setTag(viewHolder)
        } else {
            view = convertView
            // The tag is always set in the creation branch, so this cast holds for views this
            // adapter inflated.
            viewHolder = convertView.getTag() as TopicViewHolder
        }

        val topic = getItem(position)
        // Refreshed on every bind, so a recycled holder records the row it now shows.
        viewHolder.position = position
        // 画像
        val thumbnailView = viewHolder.thumbnailView
        // Skipped when the layout has no thumbnailImageView.
        if (thumbnailView != null) {
            thumbnailView.loadImageWithPlaceholders(
                context,
                topic!!.getBannerUri(),
                R.drawable.loading_topic,
                R.drawable.noimage_topic
            )
        }
        // テキスト項目関連
        ViewUtils.setTextAndVisibility(viewHolder.titleView, topic!!.getTitle(), true)
        ViewUtils.setTextAndVisibility(viewHolder.descriptionView, topic.getDescription(), true)
        return view
    }

    private class TopicViewHolder {
        var position: Int = 0
        var thumbnailView: ImageView? = null
        var titleView: TextView? = null
        var descriptionView: TextView? = null
    }
}
