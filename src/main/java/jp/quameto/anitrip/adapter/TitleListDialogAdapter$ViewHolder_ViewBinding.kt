/*
 * Connects a TitleListDialogAdapter.ViewHolder to its image and name views and releases them again
 * in unbind.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R

/**
 * Binds each TitleListDialogAdapter.ViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `TitleListDialogAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: TitleListDialogAdapter.ViewHolder,
        source: View
) : Unbinder {
    /**
     * Set in the constructor and cleared by unbind, so it shows whether the bindings are still
     * active.
     */
    private var target: TitleListDialogAdapter.ViewHolder? = null

    init {

        this.target = target

        target.titleImageView =
                Utils.findOptionalViewAsType(source, R.id.titleImageView, "field 'titleImageView'", ImageView::class.java)
        target.titleNameTextView =
                Utils.findOptionalViewAsType(source, R.id.titleNameTextView, "field 'titleNameTextView'", TextView::class.java)
    }

    override fun unbind() {
        // A second unbind throws IllegalStateException because target is already null; otherwise
        // both holder fields are cleared.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.titleImageView = null
        target.titleNameTextView = null
    }
}
