/*
 * Looks up the title image and title name views inside a ViewHolder's item view and stores them on
 * the holder, and unbind later nulls those fields. A missing id leaves its field null, since both
 * lookups are optional.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R

class `InterestTitleListAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: InterestTitleListAdapter.ViewHolder,
        source: View
) : Unbinder {
    private var target: InterestTitleListAdapter.ViewHolder? = null

    init {

        this.target = target

        target.titleImageView =
                Utils.findOptionalViewAsType(source, R.id.titleImageView, "field 'titleImageView'", ImageView::class.java)
        target.titleNameTextView =
                Utils.findOptionalViewAsType(source, R.id.titleNameTextView, "field 'titleNameTextView'", TextView::class.java)
    }

    override fun unbind() {
        // A second unbind throws IllegalStateException, because the first call cleared target.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.titleImageView = null
        target.titleNameTextView = null
    }
}
