/*
 * Wires six views of a title ranking row into TitleRankingAdapter.ViewHolder: two point texts, the
 * ranking number image, the show-more layout, the banner image and the user name. unbind clears
 * the same six. The constructor does every lookup at once against source, and the binding keeps
 * the holder only until its first unbind. Calls to unbind after that throw instead of clearing
 * again.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R

/**
 * Binds each TitleRankingAdapter.ViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `TitleRankingAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: TitleRankingAdapter.ViewHolder,
        source: View
) : Unbinder {
    /**
     * Non-null only between construction and the first unbind.
     */
    private var target: TitleRankingAdapter.ViewHolder? = null

    init {

        this.target = target

        target.meguriPointTextView =
                Utils.findOptionalViewAsType(source, R.id.meguriPointTextView, "field 'meguriPointTextView'", TextView::class.java)
        target.rankingNumberImageView =
                Utils.findOptionalViewAsType(source, R.id.rankingNumberImageView, "field 'rankingNumberImageView'", ImageView::class.java)
        // Typed as LinearLayout. A view with this id of another class makes construction throw,
        // naming this field.
        target.showMoreLinearLayout =
                Utils.findOptionalViewAsType(source, R.id.showMoreLinearLayout, "field 'showMoreLinearLayout'", LinearLayout::class.java)
        target.titleBannerImageView =
                Utils.findOptionalViewAsType(source, R.id.titleBannerImageView, "field 'titleBannerImageView'", ImageView::class.java)
        target.userMeguriPointTextView =
                Utils.findOptionalViewAsType(source, R.id.userMeguriPointTextView, "field 'userMeguriPointTextView'", TextView::class.java)
        target.userNameTextView =
                Utils.findOptionalViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView::class.java)
    }

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        // Cleared first, so a repeated unbind stops at the check above instead of nulling the
        // fields again.
        this.target = null

        target.meguriPointTextView = null
        target.rankingNumberImageView = null
        target.showMoreLinearLayout = null
        target.titleBannerImageView = null
        target.userMeguriPointTextView = null
        target.userNameTextView = null
    }
}
