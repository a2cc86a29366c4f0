/*
 * Shows a list of Event progress rows under a banner image header, closed by a confirm button.
 * create() builds the arguments holding the banner URI and the event list. onCreateDialog reads
 * them, loads the banner with loading and no-image placeholder drawables, and fills an
 * EventProgressAdapter with the events. The dialog width comes from WindowSizeHelper using the
 * common maximum width and side margin.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import app.image.loadImageWithPlaceholders
import app.model.Event
import app.util3.WindowSizeHelper
import jp.quameto.anitrip.R
import jp.quameto.anitrip.adapter.EventProgressAdapter
import jp.quameto.anitrip.widget.ScaledImageView

class EventProgressDialog : DialogFragment() {
    companion object {
        @JvmStatic
        fun create(bannerResourceUri: String?, events: ArrayList<Event>?): Bundle {
            return Bundle().apply {
                putString("key_banner_resource_uri", bannerResourceUri)
                putSerializable("key_event_array", events)
            }
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState).apply {
            // The window feature must be requested before setContentView; window!! throws if the
            // dialog has no window.
            window!!.requestFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.fragment_dialog_progress_event_list)
        }
        WindowSizeHelper.setDialogWidth(
            dialog,
            activity,
            R.dimen.common_dialog_max_width,
            R.dimen.common_dialog_side_margin,
        )

        // Inflated with no parent; the layout's root must be a ScaledImageView, or the cast
        // throws.
        val headerView = LayoutInflater.from(activity)
            .inflate(R.layout.listheader_meguri_progress, null) as ScaledImageView

        val bannerResourceUri = arguments!!.getString("key_banner_resource_uri")
        // A missing list gives null here, and the dialog then shows only the banner header.
        val events = arguments!!.getSerializable("key_event_array") as ArrayList<Event>?

        headerView.loadImageWithPlaceholders(
            activity!!,
            bannerResourceUri,
            R.drawable.loading_title_top_banner,
            R.drawable.noimage_title_top_banner,
            false,
        )

        val listView = dialog.findViewById<ListView>(R.id.meguriProgressListView).apply {
            addHeaderView(headerView)
        }

        // The adapter is attached to the list first, then filled; a null event list leaves it
        // empty.
        val adapter = EventProgressAdapter(activity!!, R.layout.listitem_event_progress).apply {
            listView.adapter = this
            events?.let { addAll(it) }
        }

        dialog.findViewById<Button>(R.id.confirmButton).setOnClickListener {
            onConfirmClicked(it)
        }

        return dialog
    }
    /**
     * Only closes the dialog; no result is passed back.
     */
    private fun onConfirmClicked(v: View) {
        dismiss()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
    /**
     * Cleared in onDestroyView together with the view.
     */
    private val viewCache = mutableMapOf<Int, View>()
    fun clearViews() {
        viewCache.clear()
    }
}
