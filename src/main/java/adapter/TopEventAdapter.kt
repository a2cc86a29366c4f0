/*
 * Renders Event items into rows of a caller-supplied layout for an ArrayAdapter list, reusing rows
 * through a ViewHolder kept on the view's tag. Each bind loads the banner with loading and
 * no-image drawables and sets the title and description. It then derives a check-in percentage
 * from the event's checked-in and total spot counts. A result of zero hides the progress block;
 * otherwise the bar value, a drawable built for that value and the progress text are set.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.image.loadImageWithPlaceholders
import app.model.Event
import app.util3.ViewUtils
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.ProgressDrawableFactory
import jp.quameto.anitrip.widget.ScaledImageView

class TopEventAdapter(context: Context, private val layoutRes: Int) : ArrayAdapter<Event>(context, layoutRes) {

    private val context: Context = context
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private class ViewHolder {
        internal var position: Int = 0
        internal var banner: ScaledImageView? = null
        internal var title: TextView? = null
        internal var description: TextView? = null
        internal var progressLayout: FrameLayout? = null
        internal var progressBar: ProgressBar? = null
        internal var progressText: TextView? = null
    }

    private fun formatProgressText(event: Event?): String {

        val checkinSpotNum = event!!.checkinSpotNum
        val eventSpotNum = event.eventSpotNum

        // A missing count is shown as "0", so null check-ins with 12 spots is formatted with 0 and
        // 12.
        val checkinSpotNumText = if (checkinSpotNum != null) checkinSpotNum.toString() else "0"
        val eventSpotNumText = if (eventSpotNum != null) eventSpotNum.toString() else "0"

        return context.getString(R.string.textview_adapter_event_progress, checkinSpotNumText, eventSpotNumText)
    }

    private fun computeProgressPercent(event: Event?): Int {
        val checkinSpotNum = event!!.checkinSpotNum
        val eventSpotNum = event.eventSpotNum
        var progressWeight = 0.0

        // Either count missing gives 0, which getView treats as no progress and hides the block.
        if (checkinSpotNum == null || eventSpotNum == null) {
            return 0
        }

        // A total of zero spots gives 0 instead of dividing by zero.
        if (eventSpotNum.toInt() == 0) {
            progressWeight = 0.0
        } else {
            // Float division: 3 of 8 gives 37.5, which becomes 37 when converted to an Int; 1 of
            // 300 gives about 0.33, which the ceiling below raises to 1.
            progressWeight = (checkinSpotNum * 100.0f / eventSpotNum).toDouble()
            // 0-1要素は1にする
            if (0.0 < progressWeight && progressWeight < 1.0) {
                progressWeight = Math.ceil(progressWeight)
            }
        }

        // toInt drops any fraction left after the steps above, for example 66.67 becomes 66.
        return progressWeight.toInt()
    }

    override fun getView(position: Int, currentView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        if (currentView == null) {
            view = inflater.inflate(layoutRes, parent, false)
            holder = ViewHolder()
            holder.position = position
            holder.banner = view.findViewById(R.id.bannerImageView)
            holder.title = view.findViewById(R.id.titleTextView)
            holder.description = view.findViewById(R.id.descriptionTextView)
            holder.progressLayout = view.findViewById(R.id.progressLayout)
            holder.progressBar = view.findViewById(R.id.progressBar)
            holder.progressText = view.findViewById(R.id.progressTextView)
            view.tag = holder
        } else {
            view = currentView
            holder = view.tag as ViewHolder
        }

        val event = getItem(position)

        holder.position = position

        val banner = holder.banner

        banner?.loadImageWithPlaceholders(context, event?.bannerUri,
                R.drawable.loading_event_banner, R.drawable.noimage_event_banner)

        ViewUtils.setTextAndVisibility(holder.title, event?.title, true)

        ViewUtils.setTextAndVisibility(holder.description, event?.getDescription(), true)

        val progress = computeProgressPercent(event)
        // Zero covers missing counts, zero spots and no check-ins alike, and all of these hide
        // both the layout and the text.
        if (progress == 0) {
            holder.progressLayout?.visibility = View.GONE
            holder.progressText?.visibility = View.GONE
        } else {
            holder.progressLayout?.visibility = View.VISIBLE
            holder.progressText?.visibility = View.VISIBLE

            holder.progressBar?.setProgress(progress)
            // The drawable is rebuilt on every bind from the current value, so a recycled row
            // never keeps another event's drawable.
            holder.progressBar?.progressDrawable = ProgressDrawableFactory.createProgressDrawable(progress, context.getResources(), true)

            // event is non-null here, because a null event would already have thrown in
            // computeProgressPercent.
            holder.progressText?.text = formatProgressText(event)
        }

        return view
    }
}
