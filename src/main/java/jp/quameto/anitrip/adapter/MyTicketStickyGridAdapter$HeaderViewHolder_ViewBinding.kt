package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R

/**
 * Binds each MyTicketStickyGridAdapter.HeaderViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `MyTicketStickyGridAdapter$HeaderViewHolder_ViewBinding` @UiThread constructor(
        target: MyTicketStickyGridAdapter.HeaderViewHolder,
        source: View
) : Unbinder {
    private var target: MyTicketStickyGridAdapter.HeaderViewHolder? = null

    init {

        // Kept so that unbind clears the same holder it filled.
        this.target = target

        target.textView =
                Utils.findOptionalViewAsType(source, R.id.textView, "field 'textView'", TextView::class.java)
    }

    override fun unbind() {
        // unbind may run only once; a second call throws because the reference is already null.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        // Clearing the fields releases the holder's references to the row views.
        target.textView = null
    }
}
