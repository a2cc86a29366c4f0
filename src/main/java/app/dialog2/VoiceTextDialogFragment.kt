/*
 * Full-screen dialog that plays a voice clip for a Badge, showing its icon, description, a
 * play/stop toggle, a seek bar and elapsed and total times. The Badge comes either straight from
 * the arguments or from an item fetched by id through LoaderHelper, whose callback configures the
 * VoicePlayerViewModel with the first entry of the response's "data" array. The dialog passes
 * play, pause and seek actions to the ViewModel and copies its LiveData into the views. The
 * ViewModel is scoped to the activity, so onDestroy resets it. Setup runs once, on the first
 * onStart, and load or playback errors show a toast and close the dialog.
 */
package app.dialog2

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.image.loadImageWithPlaceholders
import factory.LoaderFactory
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Badge
import app.player2.PlayerState
import app.player2.VoicePlayerViewModel
import app.util.ScreenUtils
import app.util.ToastUtils
import com.android.volley.Request
import jp.quameto.anitrip.R
import org.json.JSONObject

class VoiceTextDialogFragment : DialogFragment() {

    companion object {
        /**
         * This tag is also used by show() to find and remove an earlier instance.
         */
        private val TAG = VoiceTextDialogFragment::class.java.simpleName

        @JvmStatic
        fun showDialogByItemId(itemId: Int, fm: FragmentManager) {
            VoiceTextDialogFragment().apply {
                arguments = Bundle().apply { putInt("item_id", itemId) }
            }.show(fm, TAG)
        }

        fun showDialogForItem(voiceItem: Badge, fm: FragmentManager) {
            VoiceTextDialogFragment().apply {
                arguments = Bundle().apply { putSerializable("voice_item", voiceItem) }
            }.show(fm, TAG)
        }
    }

    private var voiceItem: Badge? = null
    private var itemId: Int? = null

    /**
     * This is true only when a drag began during playback, so playback resumes when the thumb is
     * released.
     */
    private var seeking = false

    /**
     * onStart runs again each time the dialog returns to the foreground, and this flag stops
     * listeners and observers from being added a second time.
     */
    private var started = false

    private val loaderHelper: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private val loaderCallback = object : LoaderHelper.LoaderCallback {

        override fun onSuccess(
            loader: NetworkLoader<*>,
            request: Request<JSONObject>?,
            responseData: JSONObject
        ) {
            val arrayData = responseData.getJSONArray("data")
            val itemArrayList = Badge.listFromJson(arrayData)
            // Only the first item is used, and a null or empty list is handled like a load error.
            if (itemArrayList != null && itemArrayList.isNotEmpty()) {
                val item = itemArrayList[0]
                // When the fragment is no longer attached, context is null and the item is
                // dropped.
                context?.let { ctx -> viewModel.configure(item, ctx) }
                return
            }
            context?.let { ToastUtils.showShortToast(it, R.string.voice_dialog_error) }
            dismissAllowingStateLoss()
        }

        override fun onError(
            loader: NetworkLoader<*>,
            request: Request<JSONObject>?,
            exception: Exception
        ) {
            context?.let { ToastUtils.showShortToast(it, R.string.voice_dialog_error) }
            dismissAllowingStateLoss()
        }
    }

    /**
     * The ViewModel is lazy, so activity!! is evaluated only on first use, after attachment. It is
     * scoped to the activity, so its state outlives this dialog until reset.
     */
    private val viewModel: VoicePlayerViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.NewInstanceFactory()
        ).get(VoicePlayerViewModel::class.java)
    }

    private fun observeViewModel() {
        viewModel.itemLive.observe(this) { item ->
            item?.let { bindItem(it) }
        }
        viewModel.stateLive.observe(this) { state ->
            when (state) {
                // The drawable's level picks the toggle image: 2 while playing, 0 when idle and 1
                // on error. Other states leave the image unchanged.
                PlayerState.PLAYING -> {
                    view!!.findViewById<ImageView>(R.id.playStopToggleIV).drawable.level = 2
                }
                PlayerState.IDLE -> {
                    view!!.findViewById<ImageView>(R.id.playStopToggleIV).drawable.level = 0
                }
                PlayerState.ERROR -> {
                    view!!.findViewById<ImageView>(R.id.playStopToggleIV).drawable.level = 1
                }
                else -> {}
            }
        }
        viewModel.positionTextLive.observe(this) { positionText ->
            view!!.findViewById<TextView>(R.id.elapsedTimeTV).text = positionText
        }
        viewModel.durationTextLive.observe(this) { durationText ->
            view!!.findViewById<TextView>(R.id.totalTimeTV).text = durationText
        }
        viewModel.progressLive.observe(this) { progress ->
            view!!.findViewById<SeekBar>(R.id.seekBar).progress = progress
        }
        // A null error is ignored, and any other value closes the dialog.
        viewModel.errorLive.observe(this) { error ->
            if (error != null) {
                ToastUtils.showShortToast(context!!, R.string.toast_player_playing_error)
                dismissAllowingStateLoss()
            }
        }
    }

    private fun bindItem(item: Badge) {
        view!!.findViewById<ImageView>(R.id.playStopToggleIV).visibility = View.VISIBLE
        val iv = view!!.findViewById<ImageView>(R.id.voiceIconImageView)
        iv.visibility = View.VISIBLE
        val context = this.context!!
        iv.loadImageWithPlaceholders(
            context,
            item.iconUri,
            R.drawable.loading_voice_thumbnail,
            R.drawable.noimage_voice_thumbnail
        )
        view!!.findViewById<TextView>(R.id.voiceTextTV).text = item.description
    }

    private fun setupControls() {
        view!!.findViewById<ImageView>(R.id.playStopToggleIV).setOnClickListener {
            // The toggle pauses only when the state is PLAYING. Idle, error and any other state
            // start playback.
            if (viewModel.stateLive.value == PlayerState.PLAYING) {
                viewModel.pause()
            } else {
                viewModel.play(context!!)
            }
        }
        view!!.findViewById<ImageButton>(R.id.closeIB).setOnClickListener { dismissAllowingStateLoss() }
        view!!.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Playback is paused while the thumb is dragged so that the position doesn't move
            // under it.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (viewModel.isPlaying) {
                    seeking = true
                }
                viewModel.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seeking) {
                    viewModel.play(activity!!)
                    seeking = false
                }
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Updates set by the progressLive observer are not from the user, so they are
                // ignored here. Otherwise each reported position would be sent back as a seek.
                if (!fromUser) {
                    return
                }
                viewModel.seek(progress)
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment's view, which the bindings look up through view!!, is the one inflated in
        // onCreateView.
        val dialog = Dialog(activity!!, R.style.VoiceTextDialogTheme)
        dialog.setContentView(R.layout.fragment_dialog_voice_text)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ScreenUtils.keepScreenOn(dialog)
        // The arguments are read here, before onStart decides on the source from voiceItem and
        // itemId.
        arguments?.let { args ->
            if (args.containsKey("voice_item")) {
                voiceItem = args.getSerializable("voice_item") as Badge
            }
            if (args.containsKey("item_id")) {
                itemId = args.getInt("item_id")
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_voice_text, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Because the ViewModel belongs to the activity, it is reset here so that a later dialog
        // does not inherit this clip's state.
        viewModel.reset()
        // This pairs with keepScreenOn in onCreateDialog.
        ScreenUtils.releaseScreenOn(this)
        super.onDestroy()
    }

    override fun onPause() {
        // Playback is not resumed on return, because the started flag skips the onStart setup.
        viewModel.pause()
        super.onPause()
    }

    /**
     * Controls and observers are set on the first start, after the view exists; with neither argument
     * the dialog shows an error and closes.
     */
    override fun onStart() {
        super.onStart()
        if (started) {
            return
        }
        started = true
        setupControls()
        observeViewModel()
        when {
            // When both arguments are present, voiceItem takes priority over itemId.
            voiceItem != null -> viewModel.configure(voiceItem!!, context!!)
            itemId != null -> {
                // The listener is set before the request is made, so the callback receives its
                // result. For example, itemId 42 sends the query "id=42".
                loaderHelper.setListener(loaderCallback)
                loaderHelper.get("item", "id=$itemId")
            }
            else -> {
                ToastUtils.showShortToast(context!!, R.string.voice_dialog_error)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Any fragment already shown under the same tag is removed in its own committed
        // transaction before super.show adds this one, so two copies don't stack. With a null tag
        // nothing is removed.
        val ft = manager.beginTransaction()
        val prev = manager.findFragmentByTag(tag)
        if (prev != null && tag != null) {
            ft.remove(prev)
            ft.commit()
        }
        super.show(manager, tag)
    }
}
