/*
 * Shows one event as a list row. The constructor inflates listitem_current_event and keeps its
 * checkbox, icon, title, check-in text, percent text and progress bar, and setEvent fills these
 * from an Event. The checked state lives only in the checkbox, so isChecked, setChecked and toggle
 * all read or write checkBox.isChecked.
 */
package jp.quameto.anitrip.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.image.loadUserIcon
import app.model.Event
import app.util3.SceneProgressUtils
import jp.quameto.anitrip.R

class EventItemView(
    context: Context?,
) : FrameLayout(context!!),
    Checkable {
    private val checkBox: CheckBox
    private val iconImageView: ImageView
    private val titleTextView: TextView
    private val checkInCountTextView: TextView
    private val percentTextView: TextView
    private val progressBar: ProgressBar

    init {
        // The layout is inflated with no parent and then added below as this frame's only child,
        // so it takes the frame's default layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_current_event, null, false)

        this.checkBox = view.findViewById(R.id.checkBox) as CheckBox
        this.iconImageView = view.findViewById(R.id.eventIconImageView) as ImageView
        this.titleTextView = view.findViewById(R.id.eventTitleTextView) as TextView
        this.checkInCountTextView = view.findViewById(R.id.eventCheckInCountTextView) as TextView
        this.percentTextView = view.findViewById(R.id.eventCheckinPercentTextView) as TextView
        this.progressBar = view.findViewById(R.id.eventCheckInPercentProgressBar) as ProgressBar

        addView(view)
    }

    override fun isChecked(): Boolean = checkBox.isChecked

    override fun setChecked(checked: Boolean) {
        checkBox.isChecked = checked
    }

    fun setEvent(event: Event) {
        val progressText =
            SceneProgressUtils.formatSceneProgress(
                context.resources,
                event,
                R.string.textview_meguri_banner_checkin,
            )
        // The one percent value drives both the text, shown as for example "40%", and the progress
        // bar below.
        val progress = SceneProgressUtils.getProgressPercent(event)

        // A null iconUri hides the icon, but loadUserIcon is still called with that null.
        iconImageView.visibility = if (event.iconUri == null) GONE else View.VISIBLE
        iconImageView.loadUserIcon(context, event.iconUri)
        titleTextView.text = event.title
        checkInCountTextView.text = progressText
        percentTextView.text = "${progress}%"
        progressBar.progress = progress
    }

    override fun toggle() {
        setChecked(!isChecked)
    }
}
