/*
 * Renders each Spot of a list as a row with its scene images, name, a check-in badge, a checked-in
 * toggle and type icons. getView reuses rows through a ViewHolder stored in the row's tag. It then
 * works out check-in state from the spot's selection flag and CheckinUtils.isEnabled, and sets
 * every widget from that state. Clicks on the scene images and the address button go through
 * clickItem back to the owning ListView, so a single item-click listener handles them.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.ToggleButton

import butterknife.BindView
import butterknife.ButterKnife

import app.model.Spot

import app.util3.CheckinUtils

import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SceneWithPostImagesLayout

/**
 * Adapter for a list of [model.Spot]s.
 */
class MeguriSceneListAdapter(context: Context, private val layoutResId: Int) : ArrayAdapter<Spot>(context, layoutResId) {
    private val inflater = LayoutInflater.from(context)

    /**
     * Turns a click on a child widget into a list item click, passing the clicked widget's id as
     * the item id so the listener can tell which widget fired; parent must be a ListView or the
     * cast throws.
     */
    private fun clickItem(parent: ViewGroup, position: Int, v: View) {
        val listView = parent as ListView
        listView.performItemClick(v, position, v.id.toLong())
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is kept in the tag; a reused row must already carry a ViewHolder tag or the cast
        // fails.
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // A null item leaves the row untouched, including values bound for its previous spot.
        getItem(position)?.let { spot ->
            val checkinEnabled = CheckinUtils.isEnabled(spot)
            // For example, a selected spot that CheckinUtils reports as not enabled is available,
            // a selected and enabled spot is opened, and an unselected spot is neither, so the
            // badge below is hidden.
            val checkinAvailable = spot.isSelected && !checkinEnabled
            val checkinOpened = spot.isSelected && checkinEnabled
            // A null type or catalog counts as false; only type 1 counts as GPS, type 3 as QR and
            // catalog 1 as a title spot.
            val isGps = spot.type?.let { it == 1 } ?: false
            val isQr = spot.type?.let { it == 3 } ?: false
            val isTitle = spot.catalog?.let { it == 1 } ?: false

            val clickedListener = View.OnClickListener { v -> clickItem(parent, position, v) }

            holder.setPosition(position)

            holder.sceneWithPostImagesLayout!!.bindSpot(spot, clickedListener)

            // INVISIBLE rather than GONE, so the badge keeps its space in the row whether it is
            // shown or not.
            holder.sceneCheckInAvailableLayout!!.visibility = if (checkinAvailable || checkinOpened) View.VISIBLE else View.INVISIBLE
            // Only GPS and QR spots get an icon and text here; for any other type the badge keeps
            // whatever it showed before.
            if (isGps && checkinAvailable) {
                holder.sceneCheckInAvailableImageView!!.setImageDrawable(context.resources.getDrawable(R.drawable.pin_spot))
                holder.sceneCheckInAvailableTextView!!.setText(R.string.textview_meguri_scenelist_checkable)
            } else if (isGps && checkinOpened) {
                holder.sceneCheckInAvailableImageView!!.setImageDrawable(context.resources.getDrawable(R.drawable.pin_spot_v))
                holder.sceneCheckInAvailableTextView!!.setText(R.string.textview_meguri_scenelist_recheckable)
            } else if (isQr && checkinAvailable) {
                holder.sceneCheckInAvailableImageView!!.setImageDrawable(context.resources.getDrawable(R.drawable.pin_qrspot))
                holder.sceneCheckInAvailableTextView!!.setText(R.string.textview_meguri_scenelist_checkable_qr)
            } else if (isQr && checkinOpened) {
                holder.sceneCheckInAvailableImageView!!.setImageDrawable(context.resources.getDrawable(R.drawable.pin_qrspot_v))
                holder.sceneCheckInAvailableTextView!!.setText(R.string.textview_meguri_scenelist_checkable_qr)
            }

            holder.sceneTitleTextView!!.text = spot.name

            holder.sceneCheckedInToggleButton!!.isChecked = checkinEnabled

            holder.sceneAddressImageButton!!.setOnClickListener(clickedListener)

            holder.gpsSpotIcon!!.visibility = if (isGps) View.VISIBLE else View.GONE
            // The QR icon shows whenever the spot is not GPS, which includes a null or any other
            // type.
            holder.qrSpotIcon!!.visibility = if (isGps) View.GONE else View.VISIBLE
            holder.titleSpotIcon!!.visibility = if (isTitle) View.VISIBLE else View.GONE

        }

        return view
    }

    class ViewHolder(view: View?) {
        @BindView(R.id.sceneWithPostImagesLayout)
        @JvmField
        var sceneWithPostImagesLayout: SceneWithPostImagesLayout? = null

        @BindView(R.id.sceneCheckInAvailableLayout)
        @JvmField
        var sceneCheckInAvailableLayout: LinearLayout? = null

        @BindView(R.id.sceneCheckInAvailableImageView)
        @JvmField
        var sceneCheckInAvailableImageView: ImageView? = null

        @BindView(R.id.sceneCheckInAvailableTextView)
        @JvmField
        var sceneCheckInAvailableTextView: TextView? = null

        @BindView(R.id.sceneTitleTextView)
        @JvmField
        var sceneTitleTextView: TextView? = null

        @BindView(R.id.sceneCheckedInToggleButton)
        @JvmField
        var sceneCheckedInToggleButton: ToggleButton? = null

        @BindView(R.id.sceneAddressButton)
        @JvmField
        var sceneAddressImageButton: ImageButton? = null

        @BindView(R.id.qrSpotIcon)
        @JvmField
        var qrSpotIcon: ImageView? = null

        @BindView(R.id.gpsSpotIcon)
        @JvmField
        var gpsSpotIcon: ImageView? = null

        @BindView(R.id.titleSpotIcon)
        @JvmField
        var titleSpotIcon: ImageView? = null

        private var position: Int = 0

        init {
            // Binds the annotated fields from the row view; a null view throws here.
            ButterKnife.bind(this, view!!)
        }

        fun setPosition(position: Int) {
            this.position = position
        }
    }
}
