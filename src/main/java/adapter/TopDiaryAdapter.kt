/*
 * Renders Diary items into rows of a caller-supplied layout for an ArrayAdapter list. getView
 * inflates the layout only when no recycled view is passed, caches the child views in a ViewHolder
 * on the view's tag, then loads the banner, logo and user icon and fills the text fields. The
 * title slot shows the first of title, comment or local date that ViewUtils accepts. The tag line
 * joins tag names as hashtags or is hidden when there are none.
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
import app.model.Tag
import app.util3.ViewUtils
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.ScaledRoundImageView

/**
 * layoutRes is kept because getView inflates it itself; the same id also goes to ArrayAdapter.
 */
class TopDiaryAdapter(context: Context, private val layoutRes: Int) : ArrayAdapter<Diary>(context, layoutRes) {

    private val inflater = LayoutInflater.from(context)

    private class ViewHolder {
        internal var position: Int = 0
        internal var banner: ScaledRoundImageView? = null
        internal var logo: ImageView? = null
        internal var userIcon: ImageView? = null
        internal var userName: TextView? = null
        internal var title: TextView? = null
        internal var tags: TextView? = null
    }

    private fun bindTags(tv: TextView?, tags: List<Tag>?) {
        // ジャンルテキスト表示
        tv!!.visibility = View.VISIBLE
        // The view is made visible just above so that a recycled row hidden for an earlier tagless
        // item shows again, and null or empty tags hide it once more.
        if (tags == null || tags.size == 0) {
            tv.visibility = View.GONE
            return
        }

        val sb = StringBuilder()
        // Each tag becomes "#name " with a trailing space, so tags Aa and Bb give "#Aa #Bb ".
        for (t in tags) {
            sb.append("#").append(t.name).append(" ")
        }

        val name = sb.toString()
        ViewUtils.setTextIfNotEmpty(tv, name)
    }

    private fun bindDiaryText(title: TextView?, diary: Diary?) {
        // Moves on to the next source only when ViewUtils returns false: first the title, then the
        // comment, then the local date.
        if (!ViewUtils.setTextAndVisibility(title, diary!!.title, true)) {
            if (!ViewUtils.setTextAndVisibility(title, diary.comment, true)) {
                ViewUtils.setTextAndVisibility(title, diary.getLocalDate(), true)
            }
        }
    }

    override fun getView(position: Int, currentView: View?, parent: ViewGroup): View {
        val context = context
        val view: View
        val holder: ViewHolder

        // Children are looked up only for a freshly inflated row; a recycled row reuses the holder
        // already on its tag.
        if (currentView == null) {
            view = inflater.inflate(layoutRes, parent, false)
            holder = ViewHolder()
            holder.position = position
            holder.banner = view.findViewById(R.id.thumbnailBannerImageView)
            holder.logo = view.findViewById(R.id.logoImageView)
            holder.userIcon = view.findViewById(R.id.userIconImageView)
            holder.userName = view.findViewById(R.id.userNameTextView)
            holder.title = view.findViewById(R.id.titleTextView)
            holder.tags = view.findViewById(R.id.tagsTextView)
            view.tag = holder
        } else {
            view = currentView
            holder = view.tag as ViewHolder
        }

        // The image and user-name calls below tolerate a null diary through safe calls, but
        // bindDiaryText dereferences it with !!.
        val diary = getItem(position)

        // The holder travels with the recycled view, so its position is rewritten on every bind
        // and not only at creation.
        holder.position = position

        val banner = holder.banner
        banner?.loadImageWithPlaceholders(context, diary?.thumbnailBannerUri,
                R.drawable.loading_diary_thumbnail_banner,
                R.drawable.noimage_diary_thumbnail_banner)

        val logo = holder.logo
        logo?.loadImageCrossFade(context, diary?.resourceLogoUri)

        val userIcon = holder.userIcon
        userIcon?.loadUserIcon(context, diary?.userImageUri)

        ViewUtils.setTextAndVisibility(holder.userName, diary?.userName, true)

        bindDiaryText(holder.title, diary)

        bindTags(holder.tags, diary?.tags)

        return view
    }
}
