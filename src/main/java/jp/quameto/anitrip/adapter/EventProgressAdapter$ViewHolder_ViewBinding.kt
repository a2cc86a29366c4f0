/*
 * Connects an EventProgressAdapter.ViewHolder to the five views of an event progress row. The
 * constructor finds each id in the source view and stores it in the holder's field of the same
 * name, and unbind sets them back to null. The lookups are optional, so an id missing from the
 * layout leaves its field null rather than failing here.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R

class `EventProgressAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: EventProgressAdapter.ViewHolder,
        source: View
) : Unbinder {
    /**
     * Non-null from construction until the first unbind; it is the only link back to the holder
     * being cleared.
     */
    private var target: EventProgressAdapter.ViewHolder? = null

    init {

        this.target = target

        target.bannerImageView =
                Utils.findOptionalViewAsType(source, R.id.bannerImageView, "field 'bannerImageView'", ImageView::class.java)
        target.bannerTextView =
                Utils.findOptionalViewAsType(source, R.id.bannerTextView, "field 'bannerTextView'", TextView::class.java)
        target.checkInCountTextView =
                Utils.findOptionalViewAsType(source, R.id.checkInCountTextView, "field 'checkInCountTextView'", TextView::class.java)
        target.bannerProgressBar =
                Utils.findOptionalViewAsType(
                        source,
                        R.id.bannerProgressBar,
                        "field 'bannerProgressBar'",
                        ProgressBar::class.java
                )
        target.bannerProgressTextView =
                Utils.findOptionalViewAsType(
                        source,
                        R.id.bannerProgressTextView,
                        "field 'bannerProgressTextView'",
                        TextView::class.java
                )
    }

    override fun unbind() {
        // Because target is cleared before the fields, any further unbind call throws.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.bannerImageView = null
        target.bannerTextView = null
        target.checkInCountTextView = null
        target.bannerProgressBar = null
        target.bannerProgressTextView = null
    }
}
