/*
 * Binds Diary rows into a ranking list whose layout resource the caller supplies. getView reuses
 * convertView through a RankingViewHolder stored in the view tag. Each row gets a square
 * thumbnail, a logo, a comment slot filled by bindTextFields, the user name, and the 1-based rank
 * coloured by position. Views missing from the layout stay null in the holder and are skipped,
 * except the rank view, which must exist.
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
import app.image.loadUserIcon
import app.model.Diary
import app.util3.ViewUtils
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SquaredImageView

/**
 * 汎用ランキングリストアダプター
 */
class RankingAdapter(context: Context, private val layoutResId: Int) : ArrayAdapter<Diary?>(context, layoutResId) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: RankingViewHolder
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false)
            viewHolder = RankingViewHolder()
            // Set only when the holder is created; rebinding a recycled view leaves it unchanged.
            viewHolder.position = position
            viewHolder.thumbnailView = view.findViewById<SquaredImageView>(R.id.thumbnailImageView)
            viewHolder.logoView = view.findViewById<ImageView>(R.id.logoImageView)
            viewHolder.rankingView = view.findViewById<TextView>(R.id.rankingNumberTextView)
            viewHolder.commentView = view.findViewById<TextView>(R.id.commentTextView)
            viewHolder.userNameView = view.findViewById<TextView>(R.id.userNameTextView)

            view.setTag(viewHolder)
        } else {
            view = convertView
            // The tag is set in the creation branch, so this cast holds for views this adapter
            // inflated.
            viewHolder = convertView.getTag() as RankingViewHolder
        }

        val diary = getItem(position)
        val thumbnailView = viewHolder.thumbnailView
        if (thumbnailView != null) {
            thumbnailView.loadImageWithPlaceholders(
                context, diary?.getThumbnailSquareUri(),
                R.drawable.loading_action_thumbnail_square, R.drawable.noimage_action_thumbnail_square
            )
        }
        val logoView = viewHolder.logoView
        if (logoView != null) {
            logoView.loadUserIcon(
                context, diary?.getResourceLogoUri()
            )
        }
        // テキスト項目関連
        bindTextFields(viewHolder.commentView, diary)
        ViewUtils.setTextAndVisibility(viewHolder.userNameView, diary?.getUserName(), true)
        val rankingView = viewHolder.rankingView

        // The rank shown is position + 1, so position 0 displays "1".
        rankingView!!.text = (position + 1).toString()

        // Position 0 (rank 1) is red and position 1 (rank 2) is orange. Every later rank is
        // blue_light.
        when (position) {
            0 -> {
                rankingView.setTextColor(context.resources.getColor(R.color.red))
            }

            1 -> {
                rankingView.setTextColor(context.resources.getColor(R.color.orange))
            }

            else -> {
                rankingView.setTextColor(context.resources.getColor(R.color.blue_light))
            }
        }

        return view
    }

    /**
     * Tries the comment, then the spot name, then the local date, moving on each time
     * setTextAndVisibility returns false. A diary with no comment but a spot name shows the spot
     * name. A null item throws at the first line.
     */
    private fun bindTextFields(commentView: TextView?, diary: Diary?) {
        diary!!
        if (!ViewUtils.setTextAndVisibility(commentView, diary.getComment(), true)) {
            if (!ViewUtils.setTextAndVisibility(commentView, diary.getSpotName(), true)) {
                ViewUtils.setTextAndVisibility(commentView, diary.getLocalDate(), true)
            }
        }
    }

    private class RankingViewHolder {
        var position: Int = 0
        var thumbnailView: SquaredImageView? = null
        var logoView: ImageView? = null
        var rankingView: TextView? = null
        var commentView: TextView? = null
        var userNameView: TextView? = null
    }

}
