/*
 * A view group that inflates one panel layout with a horizontal title list and a horizontal AR
 * list, and holds that panel as its only child. Callers first pass adapters through setAdapters
 * and may set a listener. Taps on rows, and the programmatic setSelectArByItemId and
 * setSelectArTitle, all end in onArSelected or onTitleSelected. Those mark the row in the adapter
 * and then tell the listener. The bound views are cleared on detach and bound again on the next
 * attach.
 */
package jp.quameto.anitrip.widget

import adapter.ArTitleAdapter
import adapter.MyArAdapter
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import jp.quameto.anitrip.R
import listener.RecyclerItemClickListener
import marker.ArItem
import marker.SceneInfo
import orientation.ArOrientation
import app.util3.RealmItemFilters

class MyArSelectPanelView @JvmOverloads constructor(mContext: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(mContext, attributeSet, defStyleAttr) {
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Inflated with no parent and attached by the init block at the end of the class.
     */
    private val panelView = LayoutInflater.from(mContext).inflate(R.layout.view_myar_select_panel, null, false)
    @BindView(R.id.myArPanelTopView)
    @JvmField
    var mMyArPanelTopView: View? = null
    @BindView(R.id.myArRecyclerView)
    @JvmField
    var mMyArRecyclerView: RecyclerView? = null
    @BindView(R.id.myArTitleRecyclerView)
    @JvmField
    var mMyArTitleRecyclerView: RecyclerView? = null

    private var unbinder: Unbinder = ButterKnife.bind(this, panelView)

    private var myArAdapter: MyArAdapter? = null
    private var myArTitleAdapter: ArTitleAdapter? = null
    private var panelListener: OnMyArSelectPanelListener? = null

    /**
     * Before the first measure, both lists report 0, so the dimension resources stand in for them.
     * The fallback applies only when both are zero. If only one list has been measured, the sum of
     * the measured heights is returned.
     */
    val myArPanelHeight: Int
        get() {
            var childAt = mMyArRecyclerView!!.measuredHeight
            var childAt2 = mMyArTitleRecyclerView!!.measuredHeight
            if (childAt == 0 && childAt2 == 0) {
                childAt = resources.getDimensionPixelSize(R.dimen.ar_panel_ar_recycler_height)
                childAt2 = resources.getDimensionPixelSize(R.dimen.ar_panel_ar_title_recycler_height)
            }
            return childAt + childAt2
        }

    interface OnMyArSelectPanelListener {
        fun onTitleItemSelected(myArSelectPanelView: MyArSelectPanelView, item: ArItem, i: Int)

        fun onArItemSelected(myArSelectPanelView: MyArSelectPanelView, item: SceneInfo, i: Int)

        fun onCloseRequested()
    }

    /**
     * Linear scan that returns the first row whose source id, widened to Long, equals arId. Rows
     * with a null source are skipped, and NO_POSITION (-1) is returned when nothing matches.
     */
    private fun findArIndex(myArAdapter: MyArAdapter, arId: Long): Int {
        val itemCount: Int = myArAdapter.itemCount
        for (i in 0 until itemCount) {
            val sceneInfo = myArAdapter.getItem(i)
            val arDetail = sceneInfo.getSource()
            if (arDetail != null) {
                val id = arDetail.getId()
                if (id.toLong() == arId) {
                    return i
                }
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * For each row, in order, the first matching row wins: both are the all item, both are the
     * default item, or the row is a title item with the same timestamp. A null arItem returns
     * NO_POSITION at once. When a row is a title item, both it and arItem must carry a non-null
     * timestamp.
     */
    private fun findTitleIndex(myArTitleAdapter: ArTitleAdapter, arItem: ArItem?): Int {
        var result = RecyclerView.NO_POSITION
        val itemCount = myArTitleAdapter.itemCount
        if (arItem == null) {
            return result
        }
        var i = 0
        while (i < itemCount) {
            if (RealmItemFilters.isAllItem(myArTitleAdapter.getItem(i)) && RealmItemFilters.isAllItem(arItem)) {
                return i
            }
            if (RealmItemFilters.isDefaultItem(myArTitleAdapter.getItem(i)) && RealmItemFilters.isDefaultItem(arItem)) {
                return i
            }
            if (RealmItemFilters.isTitleItem(myArTitleAdapter.getItem(i)) && myArTitleAdapter.getItem(i).getTimestamp()!! == arItem.getTimestamp()!!) {
                return i
            }
            i++
        }
        return RecyclerView.NO_POSITION
    }

    @OnClick(R.id.closeImageView)
    fun onMyArCloseImageViewClicked() {
        panelListener?.onCloseRequested()
    }

    /**
     * The adapter selection is updated before the listener is called, so the listener already sees
     * the new selected row.
     */
    private fun onArSelected(myArItem: SceneInfo, i: Int) {
        myArAdapter!!.selectItem(i)
        if (panelListener != null) {
            panelListener!!.onArItemSelected(this, myArItem, i)
        }
    }

    private fun onTitleSelected(arItem: ArItem, i: Int) {
        myArTitleAdapter!!.setSelectedPosition(i)
        if (panelListener != null) {
            panelListener!!.onTitleItemSelected(this, arItem, i)
        }
    }

    /**
     * Must run before any selection method or tap, because the selection paths dereference both
     * adapters with !!.
     */
    fun setAdapters(myArAdapter: MyArAdapter, myArTitleAdapter: ArTitleAdapter) {
        this.myArAdapter = myArAdapter
        this.myArTitleAdapter = myArTitleAdapter
        mMyArRecyclerView!!.adapter = this.myArAdapter
        mMyArTitleRecyclerView!!.adapter = this.myArTitleAdapter
    }

    fun setOnMyArSelectPanelListener(onMyArSelectPanelListener: OnMyArSelectPanelListener?) {
        this.panelListener = onMyArSelectPanelListener
    }

    /**
     * With no adapter or an empty one, nothing happens and no callback fires. Example: with 5 rows
     * and no id match, row 0 is selected and reported.
     */
    fun setSelectArByItemId(arId: Long) {
        if (myArAdapter != null && myArAdapter!!.itemCount != 0) {
            var findArIndex = findArIndex(myArAdapter!!, arId)
            if (findArIndex == RecyclerView.NO_POSITION) {
                findArIndex = 0
            }
            onArSelected(myArAdapter!!.getItem(findArIndex), findArIndex)
        }
    }

    fun setSelectArTitle(arItem: ArItem?) {
        if (myArTitleAdapter != null && myArTitleAdapter!!.itemCount != 0) {
            var findTitleIndex = findTitleIndex(myArTitleAdapter!!, arItem)
            // -1 is the value of RecyclerView.NO_POSITION, so a missing or null title falls back
            // to row 0.
            if (findTitleIndex == -1) {
                findTitleIndex = 0
            }
            onTitleSelected(myArTitleAdapter!!.getItem(findTitleIndex), findTitleIndex)
        }
    }

    fun setTopViewVisibilityByOrientationMode(orientationMode: ArOrientation) {
        if (orientationMode === ArOrientation.ORIENTATION_PORTRAIT) {
            mMyArPanelTopView!!.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the top view's space, so the panel keeps the same layout size in
            // both orientations.
            mMyArPanelTopView!!.visibility = View.INVISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The fields are null only after a detach has unbound them, so the first attach skips this
        // because construction already bound them.
        if (mMyArRecyclerView == null) {
            unbinder = ButterKnife.bind(this, panelView)
        }
    }

    override fun onDetachedFromWindow() {
        // The bound fields are cleared here and bound again in onAttachedToWindow.
        unbinder.unbind()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // One detector is shared by both lists.
        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                return true
            }
        })
        // With long press disabled, a held finger does not produce a long-press event.
        gestureDetector.setIsLongpressEnabled(false)
        mMyArTitleRecyclerView!!.setHasFixedSize(true)
        // Keeps up to 30 off-screen item views without binding them again.
        mMyArTitleRecyclerView!!.setItemViewCacheSize(30)
        mMyArTitleRecyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // With no item animator, selection changes redraw in place without change animations.
        mMyArTitleRecyclerView!!.itemAnimator = null
        mMyArTitleRecyclerView!!.addOnItemTouchListener(object : RecyclerItemClickListener(gestureDetector) {
            override fun onItemClick(view: View, i: Int) {
                // The adapter is read from the list at tap time and cast, so it must be the
                // ArTitleAdapter given to setAdapters.
                val adapter = mMyArTitleRecyclerView!!.adapter as ArTitleAdapter
                dispatchTitleSelected(this@MyArSelectPanelView, adapter.getItem(i), i)
            }
        })
        val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.ar_panel_ar_left_right_margin)
        mMyArRecyclerView!!.setHasFixedSize(false)
        mMyArRecyclerView!!.setItemViewCacheSize(30)
        mMyArRecyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mMyArRecyclerView!!.addItemDecoration(MarginItemDecoration(dimensionPixelSize))
        mMyArRecyclerView!!.itemAnimator = null
        mMyArRecyclerView!!.addOnItemTouchListener(object : RecyclerItemClickListener(gestureDetector) {
            override fun onItemClick(view: View, i: Int) {
                val adapter = mMyArRecyclerView!!.adapter as MyArAdapter
                dispatchArSelected(this@MyArSelectPanelView, adapter.getItem(i), i)
            }
        })
    }

    /**
     * Every child is placed at the top-left at its measured size, and the given bounds are
     * ignored.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (index in 0 until childCount) {
            val childAt = getChildAt(index)
            childAt.layout(0, 0, childAt.measuredWidth, childAt.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var index = 0
        while (index < childCount) {
            measureChild(getChildAt(index), widthMeasureSpec, heightMeasureSpec)
            index++
        }
        // Example: an AT_MOST width of 1080 with a panel that measures 900 gives 900, while
        // EXACTLY 1080 gives 1080.
        val measuredWidth = panelView.measuredWidth
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // An exact spec is used as given, and any other mode takes the panel's measured size.
        val width = if (widthMode == MeasureSpec.EXACTLY) widthSize else measuredWidth
        // Height follows the same rule as width.
        val measuredHeight = panelView.measuredHeight
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, if (heightMode == MeasureSpec.EXACTLY) heightSize else measuredHeight)
    }

    init {
        addView(panelView)
    }

    /**
     * Every item gets the spacing on both sides, and the outer side of the first and last items
     * gets it twice. Example: a spacing of 8 gives 16 between items and 16 at each end.
     */
    private class MarginItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        private fun isFirstItem(view: View, recyclerView: RecyclerView): Boolean {
            return recyclerView.getChildLayoutPosition(view) == 0
        }

        private fun isLastItem(view: View, recyclerView: RecyclerView): Boolean {
            // With no adapter, no item counts as the last one.
            return recyclerView.adapter != null && recyclerView.getChildLayoutPosition(view) == recyclerView.adapter!!.itemCount - 1
        }

        override fun getItemOffsets(rect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
            rect.right = spacing
            rect.left = spacing
            if (isFirstItem(view, recyclerView)) {
                rect.left += spacing
            }
            if (isLastItem(view, recyclerView)) {
                rect.right += spacing
            }
        }
    }

    companion object {

        private val TAG = MyArSelectPanelView::class.java.simpleName

        /**
         * These forward taps from the anonymous touch listeners into the panel's own selection
         * path.
         */
        private fun dispatchArSelected(myArSelectPanelView: MyArSelectPanelView, myArItem: SceneInfo, i: Int) {
            myArSelectPanelView.onArSelected(myArItem, i)
        }

        private fun dispatchTitleSelected(myArSelectPanelView: MyArSelectPanelView, arItem: ArItem, i: Int) {
            myArSelectPanelView.onTitleSelected(arItem, i)
        }
    }
}
