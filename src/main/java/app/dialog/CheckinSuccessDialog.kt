/*
 * Shows the check-in result as a list of received Badge items under a header comment, with a close
 * button that reports RESULT_OK to a resolved ActivityResultReceiver. Callers build the arguments
 * with create(). onCreateDialog reads them to choose either a full-screen layout with a fading
 * background image or the default width-limited layout. The list adapter is given the
 * activity-scoped VoicePlayerViewModel, and each PlayerState change redraws the list. The screen
 * is kept on from dialog creation until onDestroy.
 */
package app.dialog

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.fragment.DialogResultWrapper
import app.model.Badge
import app.player2.PlayerState
import app.player2.VoicePlayerViewModel
import app.util.ScreenUtils
import app.util3.ItemListBuilder
import app.util3.WindowSizeHelper
import jp.quameto.anitrip.R
import jp.quameto.anitrip.adapter.PresentListAdapter

/**
 * チェックイン成功時に出す画面
 */
class CheckinSuccessDialog : DialogFragment() {
    companion object {
        @JvmStatic
        fun create(items: ArrayList<Badge>,
                   isSpecial: Boolean,
                   specialMessage : String?,
                   ): Bundle {
            // special_message is stored only when non-null, so that onCreateDialog can fall back
            // to a default comment chosen by whether the item list is empty.
            return Bundle().apply {
                putSerializable("item_array", items)
                putBoolean("is_special", isSpecial)
                specialMessage?.let { putString("special_message", it) }
            }
        }
    }
    /**
     * Scoped to the activity, so this dialog shares one VoicePlayerViewModel with the rest of the
     * activity; lazy, so it is created on first use, and activity!! throws if the fragment is
     * detached at that moment.
     */
    private val viewModel by lazy {
        ViewModelProvider(activity!!, ViewModelProvider.NewInstanceFactory())
            .get(VoicePlayerViewModel::class.java)
    }
    private var adapter : PresentListAdapter? = null
    private var listView : ListView? = null
    /**
     * getResultListener asks this for the receiver when OK is tapped; a null resolve() result
     * makes that call throw.
     */
    private val resultListenerHolder = ListenerResolver<CheckinSuccessDialog>(this)
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        onPresentItemClicked(parent, view, position, id)
    }
    private val okClickListener = View.OnClickListener {
        onOkClicked(it)
    }
    /**
     * The window is made transparent and stretched to the whole screen, the background image fades
     * from alpha 0 to 1 over 1000 ms, and the content box gets a limited width and fixed top and
     * bottom margins.
     */
    private fun applySpecialLayout(dialog : Dialog) {
        dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }

        dialog.findViewById<ImageView>(R.id.backgroundImage).apply {
            visibility = View.VISIBLE
            ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f).apply {
                duration = 1000
                start()
            }
        }

        dialog.findViewById<LinearLayout>(R.id.dialogLinearLayout).apply {
            WindowSizeHelper.setViewWidth(
                this,
                activity,
                R.dimen.common_dialog_max_width,
                R.dimen.common_dialog_side_margin,
            )
            // This cast requires the container's layout params to be MarginLayoutParams, otherwise
            // it throws ClassCastException; the existing left and right margins are kept.
            val params = layoutParams as ViewGroup.MarginLayoutParams
            val topAndBottomMargin =
                    this@CheckinSuccessDialog.resources.getDimensionPixelSize(R.dimen.common_dialog_top_and_bottom_margin)
            params.setMargins(
                params.leftMargin,
                topAndBottomMargin,
                params.rightMargin,
                topAndBottomMargin,
            )
        }
    }
    private fun applyDefaultLayout(dialog : Dialog) {
        WindowSizeHelper.setDialogWidth(
            dialog,
            activity,
            R.dimen.common_dialog_max_width,
            R.dimen.common_dialog_side_margin,
        )
        dialog.findViewById<View>(R.id.backgroundImage).visibility = View.GONE
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState).apply {
            // requestFeature must run before setContentView, because Android rejects window
            // features once content has been added.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.fragment_dialog_checkin_success)
        }

        // Paired with releaseScreenOn in onDestroy.
        ScreenUtils.keepScreenOn(dialog)

        // A missing is_special flag reads as false, which selects the default layout.
        if (!arguments!!.getBoolean("is_special")) {
            applyDefaultLayout(dialog)
        } else {
            applySpecialLayout(dialog)
        }
        // Inflated with no parent and used as the list header, which moves every item position up
        // by one; onPresentItemClicked undoes that shift.
        val header = dialog.layoutInflater.inflate(R.layout.listheader_checkin_success, null) as LinearLayout

        // A missing or wrong-typed value becomes an empty list, which selects the comment for the
        // no-present case.
        val items = arguments!!.getSerializable("item_array") as? ArrayList<Badge> ?: ArrayList()
        val commentTextView = header.findViewById<TextView>(R.id.commentTextView)
        listView = dialog.findViewById(R.id.listView)
        val closeButton = dialog.findViewById<Button>(R.id.closeButton)

        listView?.addHeaderView(header)

        // A special message, when present, replaces both default comments.
        arguments!!.getString("special_message")?.let {
            commentTextView.text = it
        } ?: commentTextView.setText(if (items.isEmpty()) {
                R.string.dialog_checkin_comment_withoutpresent
            } else {
                R.string.dialog_checkin_comment_withpresent
            })

        adapter = PresentListAdapter(activity!!, 0).apply {
            // Gives the adapter the shared player, so list rows can use its playback.
            setPlayer(viewModel)
        }
        adapter?.addAll(items)

        listView?.apply {
            setAdapter(this@CheckinSuccessDialog.adapter)
            onItemClickListener = itemClickListener
        }
        closeButton.setOnClickListener(okClickListener)

        // 画面を監視
        observeViewModel()

        return dialog
    }
    private fun observeViewModel() {
        viewModel.let {
            // Observed with this fragment as the lifecycle owner, so updates stop when the
            // fragment is destroyed.
            it.stateLive.observe(this) {
                onDataChanged(it)
            }
        }
    }
    /**
     * The state value is not read; any change only redraws the rows.
     */
    private fun onDataChanged(state: PlayerState) {
        adapter?.notifyDataSetChanged()
    }
    private fun onOkClicked(v: View) {
        // If no receiver is found this throws before dismiss(), so the dialog stays open.
        getResultListener().onDialogResult(targetRequestCode, Activity.RESULT_OK, Intent())
        dismiss()
    }
    /**
     * position counts the header, so with one header a tap on the first badge arrives as 1 and is
     * passed on as index 0. A tap on the header gives no Badge and is ignored.
     */
    private fun onPresentItemClicked(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        (parent.adapter.getItem(position) as? Badge)?.let {
            ItemListBuilder.handleItemAction(
                it,
                position - listView!!.headerViewsCount,
                listView,
                activity!!
            )
            // A badge whose type is 6 also closes the dialog once its action has been handled.
            if (it.type == 6) {
                dismiss()
            }
        }
    }
    private fun getResultListener() : ActivityResultReceiver {
        return resultListenerHolder.resolve()
            ?: throw UnsupportedOperationException("OnDialogResultListener is not found.")
    }
    override fun onDestroy() {
        ScreenUtils.releaseScreenOn(this)
        super.onDestroy()
    }
    override fun show(manager: FragmentManager, tag: String?) {
        // Any fragment already under the same tag is removed in its own transaction before the new
        // dialog is shown; with a null tag, nothing is removed.
        manager.beginTransaction().apply {
            manager.findFragmentByTag(tag)?.let { fragment ->
                tag?.let {
                    remove(fragment)
                    commit()
                }
            }
        }
        super.show(DialogResultWrapper(manager), tag)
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
