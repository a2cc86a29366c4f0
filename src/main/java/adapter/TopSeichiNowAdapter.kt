/*
 * Renders Diary items as rows with a square thumbnail, a logo, a comment line and user info for an
 * ArrayAdapter list. getView inflates the caller's layout only when no recycled view is passed in,
 * keeps the child lookups in a ViewHolder on the tag, and rebinds every field on each call. The
 * comment slot falls back from the diary's comment to its spot name and then to its local date.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.image.loadImageCrossFade
import app.image.loadImageWithPlaceholders
import app.image.loadUserIcon
import app.model.Diary
import app.util3.ViewUtils
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SquaredImageView

/**
 * The layout id goes both to ArrayAdapter and to getView, which inflates it itself.
 */
class TopSeichiNowAdapter(context: Context, private val layoutRes: Int) :
    ArrayAdapter<Diary>(context, layoutRes) {

    private val inflater = LayoutInflater.from(context)

    private class ViewHolder {
        internal var position: Int = 0
        internal var thumbnail: SquaredImageView? = null
        internal var logo: ImageView? = null
        internal var comment: TextView? = null
        internal var userIcon: ImageView? = null
        internal var userName: TextView? = null
    }

    private fun bindDiaryLinks(comment: TextView?, diary: Diary?) {
        // コメントテキスト表示
        if (!ViewUtils.setTextAndVisibility(comment, diary!!.comment, true)) {
            // スポット名前
            if (!ViewUtils.setTextAndVisibility(comment, diary.spotName, true)) {
                // This is the last fallback, reached only when neither the comment nor the spot
                // name was accepted, so its own result is not checked.
                ViewUtils.setTextAndVisibility(comment, diary.getLocalDate(), true)
            }
        }
    }

    override fun getView(position: Int, currentView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // Child views are looked up only for a freshly inflated row; a recycled row reuses the
        // holder stored on its tag.
        if (currentView == null) {
            view = inflater.inflate(layoutRes, parent, false)
            holder = ViewHolder()
            holder.position = position
            holder.thumbnail = view.findViewById(R.id.thumbnailImageView)
            holder.logo = view.findViewById(R.id.logoImageView)
            holder.comment = view.findViewById(R.id.commentTextView)
            holder.userIcon = view.findViewById(R.id.userIconImageView)
            holder.userName = view.findViewById(R.id.userNameTextView)
            view.tag = holder
        } else {
            view = currentView
            holder = view.tag as ViewHolder
        }

        // A null diary is tolerated by the image and user-name calls through safe calls, but
        // bindDiaryLinks dereferences it with !!.
        val diary = getItem(position)

        // Passes the square loading and no-image drawables along with the thumbnail URI, which is
        // null when the diary is null.
        holder.thumbnail?.loadImageWithPlaceholders(
            context, diary?.thumbnailSquareUri,
            R.drawable.loading_action_thumbnail_square, R.drawable.noimage_action_thumbnail_square
        )

        holder.logo?.loadImageCrossFade(context, diary?.resourceLogoUri)

        bindDiaryLinks(holder.comment, diary)

        holder.userIcon?.loadUserIcon(context, diary?.userImageUri)

        ViewUtils.setTextAndVisibility(holder.userName, diary?.userName, true)

        return view
    }
}
