/*
 * Builds ListView rows for events, showing each event's icon, title, check-in progress text, a
 * progress bar and a percentage label. getView reuses convertView when one is given and keeps the
 * ViewHolder in the view's tag. As a result, the view lookups in ButterKnife.bind run once per
 * created row, not on every call. All progress figures come from SceneProgressUtils for the
 * current event.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.image.loadImageWithPlaceholders
import app.model.Event
import app.util3.SceneProgressUtils
import butterknife.BindView
import butterknife.ButterKnife
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.ProgressDrawableFactory

class EventProgressAdapter(
    private val context: Context,
    private val layoutResId: Int
) : ArrayAdapter<Event>(context, layoutResId) {

    private val inflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // Reuse relies on the tag set when the view was inflated, which holds a ViewHolder.
            holder = convertView.tag as ViewHolder
        }
        val event = getItem(position)!!
        // バナー画像
        if (event.iconUri == null || event.iconUri!!.isEmpty()) {
            // A null or empty iconUri hides the banner image. Because views are reused, the other
            // branch must make it VISIBLE again for the next event.
            holder.bannerImageView!!.visibility = View.GONE
        } else {
            holder.bannerImageView!!.visibility = View.VISIBLE
            holder.bannerImageView?.loadImageWithPlaceholders(
                context, event.iconUri!!, R.drawable.loading_event_icon, R.drawable.noimage_event_icon
            )
        }

        val progressMsg = SceneProgressUtils.formatSceneProgress(getContext().resources, event, R.string.textview_meguri_banner_checkin)
        val progressPercent = SceneProgressUtils.getProgressPercent(event)
        // A percent of 40 gives the label "40%".
        val progressPercentString = "$progressPercent%"
        holder.setPosition(position)
        // 名前
        holder.bannerTextView!!.text = event.title
        // 達成状況
        holder.checkInCountTextView!!.text = progressMsg
        // プログレスバー
        holder.bannerProgressBar!!.progress = progressPercent
        // The same progressPercent sets the bar's value, its drawable and the label, so all three
        // show one figure.
        holder.bannerProgressBar!!.progressDrawable = ProgressDrawableFactory.createProgressDrawable(progressPercent, context.resources, true)
        // 達成率
        holder.bannerProgressTextView!!.text = progressPercentString
        // The returned view is either the newly inflated row or the reused convertView, now
        // rebound to this event.
        return view
    }

    class ViewHolder(view: View) {
        private var position = 0
        @JvmField
        @BindView(R.id.bannerImageView)
        var bannerImageView: ImageView? = null

        @JvmField
        @BindView(R.id.bannerTextView)
        var bannerTextView: TextView? = null

        @JvmField
        @BindView(R.id.checkInCountTextView)
        var checkInCountTextView: TextView? = null

        @JvmField
        @BindView(R.id.bannerProgressBar)
        var bannerProgressBar: ProgressBar? = null

        @JvmField
        @BindView(R.id.bannerProgressTextView)
        var bannerProgressTextView: TextView? = null

        init {
            ButterKnife.bind(this, view)
        }

        fun setPosition(position: Int) {
            this.position = position
        }
    }
}
