/*
 * Turns Diary items into RecyclerView rows. Each row is inflated from listitem_diary and wrapped
 * in a ViewHolder whose fields ButterKnife fills when it is built. onBindViewHolder loads the
 * banner, logo and user icon images and shows or hides the user views according to the
 * showUserInfo flag given at construction. It then hands the text to bindTitle and bindTags and
 * passes row clicks, with the row's position, to the listener.
 */
package jp.quameto.anitrip.adapter

import adapter.BaseListAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.loadImageWithPlaceholders
import app.image.loadRoundedImage
import app.image.loadUserIcon
import app.model.Diary
import app.model.Tag
import app.util3.ViewUtils
import butterknife.BindView
import butterknife.ButterKnife
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.ScaledRoundImageView
import jp.quameto.anitrip.widget.VerticalScaledImageView

class DiaryListAdapter(
    private val context: Context,
    private val listener: BaseListAdapter.OnItemClickListener,
    private val showUserInfo: Boolean
) : BaseListAdapter<Diary, DiaryListAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return ViewHolder(inflater.inflate(R.layout.listitem_diary, parent, false))
    }

    /**
     * With setIsRecyclable(false), RecyclerView keeps each bound holder out of its recycled pool.
     * Rows that scroll back into view get a new holder from onCreateViewHolder instead of a reused
     * one.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // ViewHolderを使いまわさない
        holder.setIsRecyclable(false)

        // If no item comes back for this position, the row stays as inflated, with no images, text
        // or click listener set.
        val diary = (getItem(position) ?: return)

        holder.thumbnailBannerImageView?.loadImageWithPlaceholders(
            context, diary.thumbnailBannerUri, R.drawable.loading_diary_thumbnail_banner, R.drawable.noimage_diary_thumbnail_banner
        )

        holder.logoImageView?.loadRoundedImage(
            context, diary.resourceLogoUri
        )

        // When showUserInfo is false, both user views become GONE, so the row keeps no space for
        // them.
        if (showUserInfo) {
            holder.userIconImageView!!.visibility = View.VISIBLE
            holder.userIconImageView?.loadUserIcon(
                context, diary.userImageUri
            )
            holder.userNameTextView!!.visibility = View.VISIBLE
            ViewUtils.setTextAndVisibility(holder.userNameTextView,
                diary.userName, true
            )
        } else {
            holder.userIconImageView!!.visibility = View.GONE
            holder.userNameTextView!!.visibility = View.GONE
        }
        bindTitle(holder.titleTextView, diary)
        bindTags(holder.tagsTextView, diary.tags)

        // The listener receives the position captured at bind time, not a later adapter position.
        holder.itemView.setOnClickListener { v -> listener.onItemClick(v, position) }
    }

    // タグの文字列設定
    private fun bindTags(view: TextView?, tags: List<Tag>?) {
        // Visibility is reset to VISIBLE first and is hidden again only for a null or empty tag
        // list.
        view!!.visibility = View.VISIBLE
        if (tags == null || tags.isEmpty()) {
            view.visibility = View.GONE
        } else {
            val tagsText = StringBuilder()
            for (tag in tags) {
                // Tags named a and b yield "#a #b ", with a trailing space.
                tagsText.append("#").append(tag.name).append(" ")
            }
            ViewUtils.setTextIfNotEmpty(view, tagsText.toString())
        }
    }

    // 投稿本文の文字列設定
    private fun bindTitle(view: TextView?, diary: Diary?) {
        // タイトル未設定の場合は本文を表示する
        if (!ViewUtils.setTextAndVisibility(view, diary!!.title, true)) {
            // 本文未設定の場合は投稿日時を表示する
            if (!ViewUtils.setTextAndVisibility(view, diary.comment, true)) {
                // The Boolean returned by each setTextAndVisibility call decides whether the next
                // field is tried: title, then comment, then localDate as the last fallback.
                ViewUtils.setTextAndVisibility(view, diary.localDate, true)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @JvmField
        @BindView(R.id.thumbnailBannerImageView)
        var thumbnailBannerImageView: ScaledRoundImageView? = null

        @JvmField
        @BindView(R.id.logoImageView)
        var logoImageView: VerticalScaledImageView? = null

        @JvmField
        @BindView(R.id.userIconImageView)
        var userIconImageView: ImageView? = null

        @JvmField
        @BindView(R.id.userNameTextView)
        var userNameTextView: TextView? = null

        @JvmField
        @BindView(R.id.titleTextView)
        var titleTextView: TextView? = null

        @JvmField
        @BindView(R.id.tagsTextView)
        var tagsTextView: TextView? = null

        init {
            // Fills the @BindView fields by id; until this runs, every field is null.
            ButterKnife.bind(this, view)
        }
    }
}
