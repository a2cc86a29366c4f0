/*
 * Connects a DiaryListAdapter.ViewHolder to the six views in its row. The constructor looks up
 * each id in the source view and stores the result in the holder's matching field. unbind later
 * sets those fields back to null. ButterKnife.bind in the holder finds this class by the holder's
 * binary name with _ViewBinding appended, so the backticked class name must keep that exact form.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.ScaledRoundImageView
import jp.quameto.anitrip.widget.VerticalScaledImageView

class `DiaryListAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: DiaryListAdapter.ViewHolder,
        source: View
) : Unbinder {
    /**
     * Kept only so unbind knows which holder to clear; null after unbind means the bindings have
     * been released.
     */
    private var target: DiaryListAdapter.ViewHolder? = null

    init {

        this.target = target

        target.thumbnailBannerImageView =
                Utils.findOptionalViewAsType(source, R.id.thumbnailBannerImageView, "field 'thumbnailBannerImageView'", ScaledRoundImageView::class.java)
        target.logoImageView =
                Utils.findOptionalViewAsType(source, R.id.logoImageView, "field 'logoImageView'", VerticalScaledImageView::class.java)
        target.userIconImageView =
                Utils.findOptionalViewAsType(source, R.id.userIconImageView, "field 'userIconImageView'", ImageView::class.java)
        target.userNameTextView =
                Utils.findOptionalViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView::class.java)
        target.titleTextView =
                Utils.findOptionalViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView::class.java)
        target.tagsTextView =
                Utils.findOptionalViewAsType(source, R.id.tagsTextView, "field 'tagsTextView'", TextView::class.java)
    }

    override fun unbind() {
        // A second unbind finds null here and throws instead of clearing the fields twice.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.thumbnailBannerImageView = null
        target.logoImageView = null
        target.userIconImageView = null
        target.userNameTextView = null
        target.titleTextView = null
        target.tagsTextView = null
    }
}
