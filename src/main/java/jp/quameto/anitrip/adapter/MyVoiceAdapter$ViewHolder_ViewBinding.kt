/*
 * Attaches four views of a voice row to a MyVoiceAdapter.ViewHolder: the icon, the play indicator,
 * the script text and the title text. unbind detaches all four. The binding holds the holder from
 * construction until the first unbind.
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
 * Binds each MyVoiceAdapter.ViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `MyVoiceAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: MyVoiceAdapter.ViewHolder,
        source: View
) : Unbinder {
    private var target: MyVoiceAdapter.ViewHolder? = null

    init {

        this.target = target

        // Each assignment looks up one id in source and casts the view to the named class. A
        // mismatched class throws with the quoted field name.
        target.voiceIconImageView =
                Utils.findOptionalViewAsType(source, R.id.voiceIconImageView, "field 'voiceIconImageView'", ImageView::class.java)
        target.voicePlayIndicatorImageView =
                Utils.findOptionalViewAsType(source, R.id.voicePlayIndicatorImageView, "field 'voicePlayIndicatorImageView'", ImageView::class.java)
        target.voiceScriptTextView =
                Utils.findOptionalViewAsType(source, R.id.voiceScriptTextView, "field 'voiceScriptTextView'", TextView::class.java)
        target.voiceTitleTextView =
                Utils.findOptionalViewAsType(source, R.id.voiceTitleTextView, "field 'voiceTitleTextView'", TextView::class.java)
    }

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        // Set to null before the four fields are cleared, so a second unbind throws at the check
        // above.
        this.target = null

        target.voiceIconImageView = null
        target.voicePlayIndicatorImageView = null
        target.voiceScriptTextView = null
        target.voiceTitleTextView = null
    }
}
