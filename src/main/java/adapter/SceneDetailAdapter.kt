/*
 * Feeds a RecyclerView for a scene detail screen from one ordered list of ViewerTarget entries: a
 * spot card, web links, a related-posts header, Diary posts, a loading row and a no-contents row.
 * Callers append entries through the add and show methods, and each of these notifies the exact
 * positions it inserted; removeLoading later takes the loading row out. Each entry's layout
 * resource id doubles as its view type, so onCreateViewHolder inflates that layout directly and
 * onBindViewHolder casts the entry to match the holder it receives. Clicks are not handled here
 * but forwarded to the public listener fields.
 */
package adapter

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import jp.quameto.anitrip.R
import jp.quameto.anitrip.fragment.SceneDetailFragment
import jp.quameto.anitrip.widget.ScaledImageView
import jp.quameto.anitrip.widget.SceneDetailCheckinButtonView
import jp.quameto.anitrip.widget.SquaredImageView
import adapter.ViewerTarget.ActionTarget
import adapter.ViewerTarget.ClosedTarget
import adapter.ViewerTarget.EmptyTarget
import adapter.ViewerTarget.LinkTarget
import adapter.ViewerTarget.NoneTarget
import adapter.ViewerTarget.SpotTarget
import app.alert.AlertDialog2
import app.dialog2.VoiceTextDialogFragment
import app.image.hide
import app.image.inflateView
import app.image.loadImageWithPlaceholders
import app.image.loadRoundedImage
import app.image.loadUserIcon
import app.image.render
import app.image.setVisible
import app.model.Diary
import app.model.NotificationSpot
import app.model.Spot
import app.util3.ActionTagHelper
import app.util3.CheckinUtils
import app.util3.ViewUtils

/**
 * The context is cast to FragmentActivity when a voice button opens its player, so the voice
 * buttons need the adapter built with an activity of that kind.
 */
class SceneDetailAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list in display order; every notify call uses indexes into it, so changing it
     * without a matching notify would put the RecyclerView out of step.
     */
    private val items = ArrayList<ViewerTarget>()

    /**
     * Invoked by the private click handlers below; while a listener is null its click is dropped.
     */
    var checkInListener: OnClickListener? = null
    var checkInPhotoListener: OnClickListener? = null
    var checkInQRListener: OnClickListener? = null
    var titleSpotListener: OnClickListener? = null
    var linkListener: SceneDetailFragment.PresentListener? = null
    var sceneListener: SceneDetailFragment.ActionListener? = null
    /**
     * Read by the spot card's bind to decide which voice buttons are playable; setting it triggers
     * no rebind, so it only affects cards bound afterwards.
     */
    var location: LatLng? = null
        private set
    /**
     * When true the spot card hides its address block, and the flag is also passed to
     * CheckinUtils.checkinButtonState.
     */
    var compact: Boolean = false
    var checkInEnabled: Boolean = false
    /**
     * Passed to the check-in button view together with the computed button state on every spot
     * bind.
     */
    var checkInAvailable: Boolean = false
    var linkHeaderHidden: Boolean = false

    /**
     * Both coordinates are required: with either one null, for example (35.0, null), location
     * becomes null.
     */
    fun setLocation(latitude: Double?, longitude: Double?) {
        location = if ((latitude != null) && (longitude != null)) LatLng(latitude, longitude) else null
    }

    /**
     * Appends a loading row at the end unless one is already present, so repeated calls keep a
     * single spinner; with 5 items it goes in at position 5.
     */
    fun showLoading() {
        val indicator = items.filter { it as? NoneTarget != null }.takeIf { it.isNotEmpty() }
        if (indicator != null) return

        val position = items.size
        items.add(NoneTarget())
        notifyItemInserted(position)
    }

    override fun getItemCount() = items.size

    /**
     * Returns a layout resource id, which onCreateViewHolder maps back to a holder class.
     */
    override fun getItemViewType(position: Int) = getLayoutId(items[position])

    /**
     * The when has no else branch, so it must cover every ViewerTarget subtype; a new subtype
     * fails to compile until it gets a layout here.
     */
    private fun getLayoutId(content: ViewerTarget): Int {
        return when(content) {
            is SpotTarget -> R.layout.recycleritem_scene_detail
            is LinkTarget -> R.layout.recycleritem_link
            is EmptyTarget -> R.layout.recycleritem_related_post_header
            is ActionTarget -> R.layout.recycleritem_seichi_now_single_line
            is NoneTarget -> R.layout.recycleritem_loading
            is ClosedTarget -> R.layout.recycleritem_no_contents
        }
    }

    /**
     * notifyItemRangeInserted takes a start and a count: with 3 items present and 4 diaries it
     * reports positions 3 to 6. An empty list notifies a zero-length range.
     */
    fun addActions(actions: ArrayList<Diary>) {
        val contents = actions.map { ActionTarget(it) }
        val start = items.size
        val end = contents.size
        items.addAll(contents)
        notifyItemRangeInserted(start, end)
    }

    /**
     * Appends any entry at the end; its layout follows from its type via getLayoutId.
     */
    fun addItem(content: ViewerTarget) {
        val position = items.size
        items.add(content)
        notifyItemInserted(position)
    }

    /**
     * Same guard as showLoading, but for the no-contents row: at most one ClosedTarget is ever
     * added by this method.
     */
    fun showNoContents() {
        val noContents = items.filter { it as? ClosedTarget != null }.takeIf { it.isNotEmpty() }
        if (noContents != null) return

        val position = items.size
        items.add(ClosedTarget())
        notifyItemInserted(position)
    }

    /**
     * Removes only the first loading row and returns without notifying when there is none.
     */
    fun removeLoading() {
        val indicator = items.filter { it as? NoneTarget != null }.takeIf { it.isNotEmpty() } ?: return
        val index = items.indexOfFirst { it as? NoneTarget != null }.takeIf { it >= 0 } ?: return

        items.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * The casts below assume the holder type matches the entry type; both come from getLayoutId
     * for the same position, and a mismatch would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = items[position]

        when (holder) {
            is SpotViewHolder -> {
                // Marks the spot card as not recyclable, so RecyclerView does not hand this view
                // to another position.
                holder.setIsRecyclable(false)
                holder.bind((content as SpotTarget).spot)
                // The fragment sets linkHeaderHidden when the spot has links, which is when their
                // header shows.
                holder.linkHeader.setVisible(linkHeaderHidden)
                // Each of the three buttons inside the check-in view is routed by its id to its
                // own handler, which forwards to the matching listener.
                holder.checkinButtonView.setButtonClickListener(::onCheckInClick, R.id.checkInButton)
                holder.checkinButtonView.setButtonClickListener(::onCheckInPhotoClick, R.id.checkInPhotoButton)
                holder.checkinButtonView.setButtonClickListener(::onCheckInQRClick, R.id.checkinQRButton)
                holder.titleSpotButton.setOnClickListener(::onTitleSpotClick)
            }
            is WebLinkViewHolder -> {
                holder.webTitleTextView.text = (content as LinkTarget).link.name
                // The lambda captures the entry itself, not the position, so the click reports the
                // link that was bound.
                holder.itemView.setOnClickListener { v -> onLinkClick(content, v) }
            }
            is RelatedHeaderViewHolder -> {
                // The header carries no data; the cast only asserts the entry type and throws if
                // the list got out of step.
                content as EmptyTarget
            }
            is ActionViewHolder -> {
                holder.bind((content as ActionTarget).action)
                holder.itemView.setOnClickListener { v -> onSceneClick(content, v) }
            }
            is LoadingViewHolder -> { }
            is NoContentsViewHolder -> {
                // The text is set on every bind from a string resource.
                holder.noContentsTextView.text = context.getText(R.string.textview_no_related_seichi_now)
            }
        }
    }

    /**
     * viewType is a layout id and is passed on so each holder inflates that same layout; an
     * unknown id falls back to a loading holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.recycleritem_scene_detail -> SpotViewHolder(parent, viewType)
            R.layout.recycleritem_link -> WebLinkViewHolder(parent, viewType)
            R.layout.recycleritem_related_post_header -> RelatedHeaderViewHolder(parent, viewType)
            R.layout.recycleritem_seichi_now_single_line -> ActionViewHolder(parent, viewType)
            R.layout.recycleritem_loading -> LoadingViewHolder(parent, viewType)
            R.layout.recycleritem_no_contents -> NoContentsViewHolder(parent, viewType)
            else -> LoadingViewHolder(parent, viewType)
        }
    }

    /**
     * These four handlers exist so they can be passed as function references; each forwards the
     * view to its listener, if one is set.
     */
    private fun onCheckInClick(view: View) {
        checkInListener?.onClick(view)
    }

    private fun onCheckInPhotoClick(view: View) {
        checkInPhotoListener?.onClick(view)
    }

    private fun onCheckInQRClick(view: View) {
        checkInQRListener?.onClick(view)
    }

    private fun onTitleSpotClick(view: View) {
        titleSpotListener?.onClick(view)
    }

    /**
     * The cast relies on this being called only from link rows, whose entries are always
     * LinkTarget.
     */
    private fun onLinkClick(content: ViewerTarget, view: View) {
        linkListener?.onPresentSelected((content as LinkTarget).link)
    }

    /**
     * Called only from post rows, so the entry is an ActionTarget; a null sceneListener drops the
     * click.
     */
    private fun onSceneClick(content: ViewerTarget, view: View) {
        sceneListener?.onActionSelected((content as ActionTarget).action)
    }

    /**
     * Inner so bind can read compact, location and checkInAvailable from the adapter. Each view is
     * looked up on first access and then cached.
     */
    private inner class SpotViewHolder(parent: ViewGroup, viewType: Int) :
        RecyclerView.ViewHolder(parent.inflateView(viewType)) {
        val sceneImageView: ScaledImageView by lazy { itemView.findViewById<ScaledImageView>(R.id.sceneImageView) }
        val sceneTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.sceneTextView) }
        val titleSpotButton: Button by lazy { itemView.findViewById<Button>(R.id.titleSpotButton) }
        val descriptionTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.descriptionTextView) }
        val addressPartitionView: View by lazy { itemView.findViewById<View>(R.id.addressPartitionView) }
        val detailAddressLinearLayout: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.detailAddressLinearLayout) }
        val addressTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.addressTextView) }
        val tourFinishedTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.tourFinishedTextView) }
        val presentsLinearLayout: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.presentsLinearLayout) }
        val presentsTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.presentsTextView) }
        val checkinButtonView: SceneDetailCheckinButtonView by lazy { itemView.findViewById<SceneDetailCheckinButtonView>(R.id.checkinButtonView) }
        val notificationButtonsLinearLayout: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.notificationButtonsLinearLayout) }
        val linkHeader: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.linkHeader) }

        fun bind(spot: Spot) {
            // Shows a placeholder while the image loads and a fallback drawable if it fails.
            sceneImageView.loadImageWithPlaceholders(
                    context,
                    url = spot.imageUri,
                    placeholderRes = R.drawable.loading_spot_large,
                    errorRes = R.drawable.noimage_spot_large)

            // The title spot button shows only for a non-null, non-zero catalog; null becomes 0
            // and hides it.
            val catalog: Int? = spot.catalog
            titleSpotButton.setVisible((catalog ?: 0) != 0)

            descriptionTextView.text = spot.description
            val description: CharSequence? = spot.description
            // The description is hidden when it is null or empty.
            descriptionTextView.setVisible(!((description == null) || (description.isEmpty())))

            // In compact mode the partition and address are both hidden; otherwise only the
            // address row is toggled by area, and the partition keeps whatever visibility it
            // already has.
            if (compact) {
                addressPartitionView.hide()
                detailAddressLinearLayout.hide()
            } else {
                addressTextView.text = spot.area
                val area: CharSequence? = spot.area
                detailAddressLinearLayout.setVisible(!((area == null) || (area.isEmpty())))
            }

            // The tour-finished notice shows exactly when CheckinUtils.isNotHidden returns false
            // for the spot.
            tourFinishedTextView.setVisible(!CheckinUtils.isNotHidden(spot))

            checkinButtonView.applyState(CheckinUtils.checkinButtonState(compact, spot), checkInAvailable)

            // The !! below throws if notificationVoices is null, so this branch needs that list to
            // be non-null whenever hasExtraInfo is true.
            if (CheckinUtils.hasExtraInfo(spot)) {
                // index counts only the buttons actually added, so skipped voices don't advance
                // it; it matches the new button's child position only if the container starts the
                // loop empty.
                var index = 0
                // A null viewType never equals 1, so such voices get a button; viewType 3 yields 3
                // and 1 = 1 and is skipped, while 2 yields 0 and is kept.
                spot.notificationVoices!!.forEach { voice ->
                    // voices flagged with bit 1 get no button
                    if (voice.viewType?.and(1) == 1) { return@forEach }
                    val radius = CheckinUtils.getRadiusMeters(voice)
                    // A voice is playable only when the device is within the voice's radius of the
                    // spot; an unset location passes null coordinates through.
                    val isAvailable = CheckinUtils.isWithinDistance(spot, location?.latitude, location?.longitude, radius)

                    // Playable and unplayable voices differ both in layout and in click action:
                    // the player opens or an alert explains why not.
                    val notificationLayoutId = if (isAvailable) R.layout.button_notification_voice else R.layout.button_notification_voice_disable
                    val listener = if (isAvailable) OnClickListener { v -> openVoicePlayer(voice, v) }
                    else OnClickListener { v -> showNotPlayableAlert(v) }
                    // View.inflate with a root attaches the inflated layout to the container and
                    // returns the container itself, so the new button has to be fetched by child
                    // index.
                    val layout = View.inflate(context, notificationLayoutId, notificationButtonsLinearLayout) as ViewGroup
                    (layout.getChildAt(index++) as Button).apply {
                        text = voice.name
                        setOnClickListener(listener)
                    }
                }
            }

            sceneTextView.text = spot.name

            // A null eventText is treated as empty, which hides the whole presents row.
            val eventText: CharSequence = spot.eventText ?: ""
            presentsTextView.text = eventText
            presentsLinearLayout.setVisible(eventText.isNotEmpty())
        }

        private fun openVoicePlayer(voice: NotificationSpot, view: View) {
            // Throws ClassCastException unless the adapter's context is a FragmentActivity.
            val fragmentManager = (context as FragmentActivity).supportFragmentManager
            VoiceTextDialogFragment.showDialogForItem(voice, fragmentManager)
        }

        private fun showNotPlayableAlert(view: View) {
            // A one-button alert whose close button only dismisses it.
            AlertDialog2.AlertDialogBuilder(context).setMessage(R.string.alert_notification_notplayable)
                    .setPositiveButton(R.string.button_common_close, ::dismissDialog)
                    .create().show()
        }

        private fun dismissDialog(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }
    }

    private class WebLinkViewHolder(parent: ViewGroup, viewType: Int)
        : RecyclerView.ViewHolder(parent.inflateView(viewType)) {
        val webTitleTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.webTitleTextView) }
    }

    private class RelatedHeaderViewHolder(parent: ViewGroup, viewType: Int)
        : RecyclerView.ViewHolder(parent.inflateView(viewType))

    /**
     * Inner so bind can pass the adapter's context to the image loaders.
     */
    private inner class ActionViewHolder(parent: ViewGroup, viewType: Int)
        : RecyclerView.ViewHolder(parent.inflateView(viewType)) {
        val thumbnailImageView: SquaredImageView by lazy { itemView.findViewById<SquaredImageView>(R.id.thumbnailImageView) }
        val logoImageView: ImageView by lazy { itemView.findViewById<SquaredImageView>(R.id.logoImageView) }
        val commentTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.commentTextView) }
        val userNameTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.userNameTextView) }
        val userIconImageView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.userIconImageView) }

        fun bind(action: Diary) {
            // The comment line shows the text chosen by ActionTagHelper.firstNonEmptyText from the
            // post.
            commentTextView.text = ActionTagHelper.firstNonEmptyText(action)
            userNameTextView.text = action.userName

            thumbnailImageView.loadImageWithPlaceholders(
                    context,
                    url = action.thumbnailSquareUri,
                    placeholderRes = R.drawable.loading_action_thumbnail_square,
                    errorRes = R.drawable.noimage_action_thumbnail_square)

            logoImageView.loadRoundedImage(context, action.resourceLogoUri)
            userIconImageView.loadUserIcon(context, action.userImageUri)

            // The user name set above is passed again here along with a visibility flag.
            ViewUtils.setTextAndVisibility(userNameTextView, action.userName, true)
        }
    }

    /**
     * Has no views of its own to bind; onBindViewHolder leaves it as inflated.
     */
    private class LoadingViewHolder(parent: ViewGroup, viewType: Int)
        : RecyclerView.ViewHolder(parent.inflateView(viewType))

    /**
     * Its text view is filled in onBindViewHolder, not here.
     */
    private class NoContentsViewHolder(parent: ViewGroup, viewType: Int)
        : RecyclerView.ViewHolder(parent.inflateView(viewType)) {
        val noContentsTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.noContentsTextView) }
    }
};
