/*
 * Connects the thirteen view fields of a MyPageTopAdapter.ViewHolder to the views in one row,
 * found by id under the given source view. Each view is checked against its declared class. The
 * row carries two layout groups with their own text views, action and diary, plus shared icon,
 * thumbnail, time and tag views. The constructor fills every field; unbind, allowed once, nulls
 * them all.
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
 * Binds each MyPageTopAdapter.ViewHolder field by view id. All lookups are optional, so an
 * absent id leaves its field null instead of throwing.
 */
class `MyPageTopAdapter$ViewHolder_ViewBinding` @UiThread constructor(
        target: MyPageTopAdapter.ViewHolder,
        source: View
) : Unbinder {
    /**
     * Null marks the bindings as released; unbind checks it to reject a second call.
     */
    private var target: MyPageTopAdapter.ViewHolder? = null

    /**
     * Must run on the UI thread, as the constructor annotation states, since it searches the row's
     * view tree.
     */
    init {

        // Kept so that unbind clears the same holder it filled.
        this.target = target

        // An id missing from the inflated row leaves the field null rather than throwing, while a
        // view of the wrong class raises an error naming the field from the quoted text.
        target.actionIconImageView =
                Utils.findOptionalViewAsType(source, R.id.actionIconImageView, "field 'actionIconImageView'", ImageView::class.java)
        target.thumbnailImageView =
                Utils.findOptionalViewAsType(source, R.id.thumbnailImageView, "field 'thumbnailImageView'", ImageView::class.java)
        target.timeTextView =
                Utils.findOptionalViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView::class.java)
        target.titleTagNameTextView =
                Utils.findOptionalViewAsType(source, R.id.titleTagNameTextView, "field 'titleTagNameTextView'", TextView::class.java)
        // The action group's container and its title and comment text views are bound separately,
        // so each can be shown or filled on its own.
        target.actionLinearLayout =
                Utils.findOptionalViewAsType(source, R.id.actionLinearLayout, "field 'actionLinearLayout'", LinearLayout::class.java)
        target.actionTitleTextView =
                Utils.findOptionalViewAsType(source, R.id.actionTitleTextView, "field 'actionTitleTextView'", TextView::class.java)
        target.actionCommentTextView =
                Utils.findOptionalViewAsType(source, R.id.actionCommentTextView, "field 'actionCommentTextView'", TextView::class.java)
        // The diary group mirrors the action group: a container plus title, comment, duration and
        // distance text views.
        target.diaryLinearLayout =
                Utils.findOptionalViewAsType(source, R.id.diaryLinearLayout, "field 'diaryLinearLayout'", LinearLayout::class.java)
        target.diaryTitleTextView =
                Utils.findOptionalViewAsType(source, R.id.diaryTitleTextView, "field 'diaryTitleTextView'", TextView::class.java)
        target.diaryCommentTextView =
                Utils.findOptionalViewAsType(source, R.id.diaryCommentTextView, "field 'diaryCommentTextView'", TextView::class.java)
        target.diaryDurationTextView =
                Utils.findOptionalViewAsType(source, R.id.diaryDurationTextView, "field 'diaryDurationTextView'", TextView::class.java)
        target.diaryDistanceTextView =
                Utils.findOptionalViewAsType(source, R.id.diaryDistanceTextView, "field 'diaryDistanceTextView'", TextView::class.java)
        // lockIconImageView is the last of the thirteen lookups; unbind clears the same thirteen
        // fields.
        target.lockIconImageView =
                Utils.findOptionalViewAsType(source, R.id.lockIconImageView, "field 'lockIconImageView'", ImageView::class.java)
    }

    /**
     * Uses the stored reference rather than a parameter, so it clears exactly the holder that the
     * constructor filled.
     */
    override fun unbind() {
        // unbind may run only once; a second call throws because the reference is already null.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        // Clearing the fields releases the holder's references to the row views.
        target.actionIconImageView = null
        // Fields are cleared in the order they were bound, which makes a field missing from either
        // list easy to spot.
        target.thumbnailImageView = null
        target.timeTextView = null
        target.titleTagNameTextView = null
        target.actionLinearLayout = null
        target.actionTitleTextView = null
        target.actionCommentTextView = null
        target.diaryLinearLayout = null
        target.diaryTitleTextView = null
        target.diaryCommentTextView = null
        target.diaryDurationTextView = null
        target.diaryDistanceTextView = null
        // A field bound in init but missing here would keep its view after unbind.
        target.lockIconImageView = null
    }
}
