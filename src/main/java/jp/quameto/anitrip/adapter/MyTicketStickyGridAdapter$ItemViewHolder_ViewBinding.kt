/*
 * Sets the thumbnail and end-period fields of a sticky ticket grid item holder from its view, and
 * clears them in unbind. Between those calls, target is the only link from this binding to the
 * holder.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SquaredImageView

/**
 * Binds each MyTicketStickyGridAdapter.ItemViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `MyTicketStickyGridAdapter$ItemViewHolder_ViewBinding` @UiThread constructor(
        target: MyTicketStickyGridAdapter.ItemViewHolder,
        source: View
) : Unbinder {
    private var target: MyTicketStickyGridAdapter.ItemViewHolder? = null

    init {

        this.target = target

        // The quoted name is used only in the error raised when the found view is not a
        // SquaredImageView.
        target.thumbnailImageView =
                Utils.findOptionalViewAsType(source, R.id.thumbnailImageView, "field 'thumbnailImageView'", SquaredImageView::class.java)
        target.endPeriodTextView =
                Utils.findOptionalViewAsType(source, R.id.endPeriodTextView, "field 'endPeriodTextView'", TextView::class.java)
    }

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        // Cleared first, which makes any repeated unbind fail at the check above.
        this.target = null

        target.thumbnailImageView = null
        target.endPeriodTextView = null
    }
}
