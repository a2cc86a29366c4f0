/*
 * Shows the wallpapers passed in the "ITEM_ARRAY" argument as a grid. Tapping a cell opens a
 * viewer dialog for that wallpaper through the base fragment's showDialog.
 */
package jp.quameto.anitrip.fragment.userpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import app.dialog.WallpaperViewerDialogFragment
import app.model.Badge
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import jp.quameto.anitrip.R
import jp.quameto.anitrip.adapter.MyWallpaperAdapter
import jp.quameto.anitrip.fragment.BaseFragment

/**
 * 持っている壁紙の一覧。項目は呼び出し元が "ITEM_ARRAY" で渡す。
 */
class MyWallpapersFragment : BaseFragment() {
    @JvmField
    @BindView(R.id.gridView)
    var mGridView: GridView? = null

    private var unbinder: Unbinder? = null
    private var adapter: MyWallpaperAdapter? = null

    private val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val item = adapter!!.getItem(position) ?: return@OnItemClickListener
        // The dialog gets its arguments from createArguments, built from the tapped item.
        showDialog(WallpaperViewerDialogFragment::class.java, WallpaperViewerDialogFragment.createArguments(item), "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_my_wallpaper_list, container, false)
        unbinder = ButterKnife.bind(this, view)

        adapter = MyWallpaperAdapter(requireActivity(), R.layout.griditem_present_illust)
        @Suppress("UNCHECKED_CAST")
        val items = arguments?.getSerializable("ITEM_ARRAY") as ArrayList<Badge>?
        if (items != null) {
            adapter!!.addAll(items)
        }
        // The adapter is filled before it is attached, so the grid shows all items on first
        // layout.
        mGridView!!.adapter = adapter
        mGridView!!.onItemClickListener = onItemClickListener
        return view
    }

    override fun onDestroyView() {
        unbinder!!.unbind()
        super.onDestroyView()
    }
}
