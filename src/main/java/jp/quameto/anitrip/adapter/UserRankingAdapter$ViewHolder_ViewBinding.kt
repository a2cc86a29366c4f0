/*
 * Binds five views of a user ranking row onto UserRankingAdapter.ViewHolder: the point text, the
 * meister icon layout, the ranking number image, the user icon and the user name. unbind clears
 * those five. The constructor performs all lookups right away against source, on the UI thread as
 * annotated. The binding references the holder only until the first unbind.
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
 * Binds each UserRankingAdapter.ViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `UserRankingAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: UserRankingAdapter.ViewHolder,
        source: View
) : Unbinder {
    private var target: UserRankingAdapter.ViewHolder? = null

    init {

        this.target = target

        target.meguriPointTextView =
                Utils.findOptionalViewAsType(source, R.id.meguriPointTextView, "field 'meguriPointTextView'", TextView::class.java)
        // Expected as a LinearLayout. Any other class found under this id makes construction throw
        // with this field's name.
        target.meisterIconLinearLayout =
                Utils.findOptionalViewAsType(source, R.id.meisterIconLinearLayout, "field 'meisterIconLinearLayout'", LinearLayout::class.java)
        target.rankingNumberImageView =
                Utils.findOptionalViewAsType(source, R.id.rankingNumberImageView, "field 'rankingNumberImageView'", ImageView::class.java)
        target.userIconImageView =
                Utils.findOptionalViewAsType(source, R.id.userIconImageView, "field 'userIconImageView'", ImageView::class.java)
        target.userNameTextView =
                Utils.findOptionalViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView::class.java)
    }

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        // Nulling target before the fields makes a second unbind throw rather than repeat the
        // clearing.
        this.target = null

        target.meguriPointTextView = null
        target.meisterIconLinearLayout = null
        target.rankingNumberImageView = null
        target.userIconImageView = null
        target.userNameTextView = null
    }
}
