/*
 * Looks up the ranking number image and title banner image of a top ranking row and stores them on
 * TopTitleRankingAdapter.ViewHolder, and unbind sets both back to null. The holder is kept only
 * until the first unbind.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.ImageView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R

/**
 * Binds each TopTitleRankingAdapter.ViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `TopTitleRankingAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: TopTitleRankingAdapter.ViewHolder,
        source: View
) : Unbinder {
    private var target: TopTitleRankingAdapter.ViewHolder? = null

    init {

        this.target = target

        // Both lookups cast to ImageView, and a view of another class throws with the quoted field
        // name.
        target.rankingNumberImageView =
                Utils.findOptionalViewAsType(source, R.id.rankingNumberImageView, "field 'rankingNumberImageView'", ImageView::class.java)
        target.titleBannerImageView =
                Utils.findOptionalViewAsType(source, R.id.titleBannerImageView, "field 'titleBannerImageView'", ImageView::class.java)
    }

    override fun unbind() {
        // A repeated call throws, since target was already cleared.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.rankingNumberImageView = null
        target.titleBannerImageView = null
    }
}
