/*
 * Binds each view field of DiaryEditorListAdapter.ViewHolder to the view with the matching id
 * inside a row's root view, and clears them all again on unbind. ButterKnife.bind in the holder's
 * init builds this object. Every lookup is optional, so a layout that lacks an id leaves that
 * field null instead of failing here. The adapter's getView, however, dereferences most of these
 * fields with !!, so the row layout it inflates must contain them.
 */
package jp.quameto.anitrip.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import jp.quameto.anitrip.R

class `DiaryEditorListAdapter$ViewHolder_ViewBinding` @UiThread constructor(target: DiaryEditorListAdapter.ViewHolder, source: View) : Unbinder {
    /**
     * Non-null only between construction and unbind; unbind uses it to detect a second call.
     */
    private var target: DiaryEditorListAdapter.ViewHolder? = target

    override fun unbind() {
        // A second unbind throws IllegalStateException rather than silently doing nothing.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
        // Nulling each field drops the holder's references to the row's views.
        target.diaryEditorCheckBox = null
        target.actionIconImageView = null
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
        target.lockIconImageView = null
    }

    init {
        // Each call searches source's view tree for the id and casts the result to the given
        // class. If the view found has the wrong type, the quoted field description goes into the
        // error message.
        target.diaryEditorCheckBox = Utils.findOptionalViewAsType(source, R.id.diaryEditorCheckBox,
                "field 'diaryEditorCheckBox'", CheckBox::class.java)
        target.actionIconImageView = Utils.findOptionalViewAsType(source, R.id.actionIconImageView,
                "field 'actionIconImageView'", ImageView::class.java)
        target.thumbnailImageView = Utils.findOptionalViewAsType(source, R.id.thumbnailImageView,
                "field 'thumbnailImageView'", ImageView::class.java)
        target.timeTextView = Utils.findOptionalViewAsType(source, R.id.timeTextView,
                "field 'timeTextView'", TextView::class.java)
        target.titleTagNameTextView = Utils.findOptionalViewAsType(source, R.id.titleTagNameTextView,
                "field 'titleTagNameTextView'", TextView::class.java)
        target.actionLinearLayout = Utils.findOptionalViewAsType(source, R.id.actionLinearLayout,
                "field 'actionLinearLayout'", LinearLayout::class.java)
        target.actionTitleTextView = Utils.findOptionalViewAsType(source, R.id.actionTitleTextView,
                "field 'actionTitleTextView'", TextView::class.java)
        target.actionCommentTextView = Utils.findOptionalViewAsType(source, R.id.actionCommentTextView,
                "field 'actionCommentTextView'", TextView::class.java)
        target.diaryLinearLayout = Utils.findOptionalViewAsType(source, R.id.diaryLinearLayout,
                "field 'diaryLinearLayout'", LinearLayout::class.java)
        target.diaryTitleTextView = Utils.findOptionalViewAsType(source, R.id.diaryTitleTextView,
                "field 'diaryTitleTextView'", TextView::class.java)
        target.diaryCommentTextView = Utils.findOptionalViewAsType(source, R.id.diaryCommentTextView,
                "field 'diaryCommentTextView'", TextView::class.java)
        target.diaryDurationTextView = Utils.findOptionalViewAsType(source, R.id.diaryDurationTextView,
                "field 'diaryDurationTextView'", TextView::class.java)
        target.diaryDistanceTextView = Utils.findOptionalViewAsType(source, R.id.diaryDistanceTextView,
                "field 'diaryDistanceTextView'", TextView::class.java)
        // Last of the fourteen fields. Adding a @BindView field to the holder needs a matching
        // line here and in unbind.
        target.lockIconImageView = Utils.findOptionalViewAsType(source, R.id.lockIconImageView,
                "field 'lockIconImageView'", ImageView::class.java)
    }
}
