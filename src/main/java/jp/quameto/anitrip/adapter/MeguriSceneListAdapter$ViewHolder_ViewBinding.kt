/*
 * Connects the ten view fields of a MeguriSceneListAdapter.ViewHolder to the views in one row,
 * found by id under the given source view. Each lookup also checks the view's class. The
 * constructor fills the fields, and unbind, called at most once, sets them back to null. Between
 * the two calls the holder's fields refer to that row's views only.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SceneWithPostImagesLayout

/**
 * Binds each MeguriSceneListAdapter.ViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `MeguriSceneListAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: MeguriSceneListAdapter.ViewHolder,
        source: View
) : Unbinder {
    /**
     * Nullable so that unbind can mark itself done: null means the fields have already been
     * cleared.
     */
    private var target: MeguriSceneListAdapter.ViewHolder? = null

    /**
     * Runs on the UI thread, as the constructor annotation requires, because it reads the view
     * hierarchy.
     */
    init {

        // Kept so that unbind clears the same holder it filled.
        this.target = target

        // findOptionalViewAsType returns null when the id is absent and casts the view otherwise;
        // the quoted description names the field in the error raised when the view has a different
        // class.
        target.sceneWithPostImagesLayout =
                Utils.findOptionalViewAsType(source, R.id.sceneWithPostImagesLayout, "field 'sceneWithPostImagesLayout'", SceneWithPostImagesLayout::class.java)
        target.sceneCheckInAvailableLayout =
                Utils.findOptionalViewAsType(source, R.id.sceneCheckInAvailableLayout, "field 'sceneCheckInAvailableLayout'", LinearLayout::class.java)
        target.sceneCheckInAvailableImageView =
                Utils.findOptionalViewAsType(source, R.id.sceneCheckInAvailableImageView, "field 'sceneCheckInAvailableImageView'", ImageView::class.java)
        target.sceneCheckInAvailableTextView =
                Utils.findOptionalViewAsType(source, R.id.sceneCheckInAvailableTextView, "field 'sceneCheckInAvailableTextView'", TextView::class.java)
        target.sceneTitleTextView =
                Utils.findOptionalViewAsType(source, R.id.sceneTitleTextView, "field 'sceneTitleTextView'", TextView::class.java)
        target.sceneCheckedInToggleButton =
                Utils.findOptionalViewAsType(source, R.id.sceneCheckedInToggleButton, "field 'sceneCheckedInToggleButton'", ToggleButton::class.java)
        // The lookup id is sceneAddressButton while the field is sceneAddressImageButton, so
        // renaming either one means changing this line rather than following a name pattern.
        target.sceneAddressImageButton =
                Utils.findOptionalViewAsType(source, R.id.sceneAddressButton, "field 'sceneAddressImageButton'", ImageButton::class.java)
        // The three spot icons are bound independently; a layout may carry any subset of them, and
        // the missing ones stay null.
        target.qrSpotIcon =
                Utils.findOptionalViewAsType(source, R.id.qrSpotIcon, "field 'qrSpotIcon'", ImageView::class.java)
        target.gpsSpotIcon =
                Utils.findOptionalViewAsType(source, R.id.gpsSpotIcon, "field 'gpsSpotIcon'", ImageView::class.java)
        target.titleSpotIcon =
                Utils.findOptionalViewAsType(source, R.id.titleSpotIcon, "field 'titleSpotIcon'", ImageView::class.java)
    }

    /**
     * After this call the holder's view fields are null, so code that touches them must check for
     * null or run only while bound.
     */
    override fun unbind() {
        // unbind may run only once; a second call throws because the reference is already null.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        // Clearing the fields releases the holder's references to the row views.
        target.sceneWithPostImagesLayout = null
        // Each field assigned in init is cleared here; a field added to init must also be added to
        // this list, or the holder keeps its view.
        target.sceneCheckInAvailableLayout = null
        target.sceneCheckInAvailableImageView = null
        target.sceneCheckInAvailableTextView = null
        target.sceneTitleTextView = null
        target.sceneCheckedInToggleButton = null
        target.sceneAddressImageButton = null
        target.qrSpotIcon = null
        target.gpsSpotIcon = null
        target.titleSpotIcon = null
    }
}
