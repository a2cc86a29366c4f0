/*
 * Shows the voices passed in the "ITEM_ARRAY" argument as a list. Each row is drawn by an adapter
 * that reads the activity-wide voice player view model. Any player state change redraws the rows,
 * and tapping a row opens its voice text dialog.
 */
package jp.quameto.anitrip.fragment.userpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import app.dialog2.VoiceTextDialogFragment
import app.model.Badge
import app.player2.PlayerState
import app.player2.VoicePlayerViewModel
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import jp.quameto.anitrip.R
import jp.quameto.anitrip.adapter.MyVoiceAdapter
import jp.quameto.anitrip.fragment.BaseFragment

/**
 * 持っているボイスの一覧。項目は呼び出し元が "ITEM_ARRAY" で渡す。
 */
class MyVoicesFragment : BaseFragment() {
    @JvmField
    @BindView(R.id.listView)
    var mListView: ListView? = null

    private var unbinder: Unbinder? = null
    private var adapter: MyVoiceAdapter? = null

    /**
     * Scoped to the activity, as on the my-items top, so the player state is shared.
     */
    private val viewModel: VoicePlayerViewModel by lazy {
        // The activity-scoped provider gives every fragment of that activity the same instance.
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory()).get(VoicePlayerViewModel::class.java)
    }

    private val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val badge = adapter!!.getItem(position) ?: return@OnItemClickListener
        VoiceTextDialogFragment.showDialogForItem(badge, requireActivity().supportFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_my_voice_list, container, false)
        unbinder = ButterKnife.bind(this, view)

        adapter = MyVoiceAdapter(requireActivity(), R.layout.listitem_voice)
        // Set before the list is attached so rows can read the player state from the first draw.
        adapter!!.setPlayerViewModel(viewModel)
        @Suppress("UNCHECKED_CAST")
        val items = arguments?.getSerializable("ITEM_ARRAY") as ArrayList<Badge>?
        if (items != null) {
            adapter!!.addAll(items)
        }
        mListView!!.adapter = adapter
        mListView!!.onItemClickListener = onItemClickListener
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any player state change redraws the rows.
        viewModel.stateLive.observe(viewLifecycleOwner) { playerState: PlayerState? ->
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        unbinder!!.unbind()
        super.onDestroyView()
    }
}
