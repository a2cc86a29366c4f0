/*
 * Pins the section header of the top visible row to the top of a RecyclerView, drawn over the
 * children on every frame. onDrawOver asks the listener for that header's position, then inflates
 * and binds a fresh view for it and lays it out at the origin. It then checks the row under the
 * header's bottom edge: if that row is another sticky header, the pinned one is shifted up as if
 * being pushed out; otherwise it is drawn in place.
 */
package app.titlelist

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerViewに追従ヘッダーを提供するDecorationクラス
 */
class StickyHeaderDecoration(
    stickyHeaderListener: StickyHeaderListener
) : RecyclerView.ItemDecoration() {

    // 追従ヘッダーのインターフェイス
    private val stickyHeaderListener = stickyHeaderListener

    // 現在表示すべきHeaderビュー
    private var header: View? = null

    // 画面にビューを描画
    private fun drawHeader(canvas: Canvas, view: View?) {
        // save and restore keep this translation from affecting later drawing on the same canvas.
        canvas.save()
        canvas.translate(0f, 0f)
        view!!.draw(canvas)
        canvas.restore()
    }

    // 画面内でのビューの位置を決定
    private fun layoutHeader(parent: ViewGroup, view: View?) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        // Width follows the header's layout params within the parent width minus horizontal
        // padding; height is measured unconstrained, so the header takes its natural height.
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view!!.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
        view.measure(childWidth, childHeight)
        // Laid out at the origin, so its bottom equals its measured height, which onDrawOver uses
        // as the offset when probing for the next row.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    // 指定位置のRecyclerViewの子ビューを探す
    private fun findChildAtOffset(parent: RecyclerView, offset: Int): View? {
        for(i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            val top = view.top
            val bottom = view.bottom

            // Top is inclusive and bottom exclusive: with offset 48, a row spanning 0 to 48 does
            // not match, but a row starting at 48 does.
            if (bottom > offset && top <= offset) {
                return view
            }
        }
        return null
    }

    // 追従ヘッダーに使用するビューを作成
    private fun createHeaderView(position: Int, parent: RecyclerView): View {
        val headerPosition = stickyHeaderListener.findHeaderPosition(position)
        val layoutResId = stickyHeaderListener.getHeaderLayout(headerPosition)
        val header = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        stickyHeaderListener.bindStickyHeader(header, headerPosition)
        return header
    }

    // スクロールで追従ヘッダーが押し出される演出を実装
    private fun drawPushedHeader(canvas: Canvas, header: View?, nextHeader:View) {
        canvas.save()
        // nextHeader spans the pinned header's bottom edge, so its top is at most the header
        // height and the shift is zero or negative; for example, a height of 48 and a next top of
        // 30 give -18, sliding the header up.
        canvas.translate(0f, (nextHeader.top - header!!.height).toFloat())
        header.draw(canvas)
        canvas.restore()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // 先頭の子ビューを取得
        val topChild: View = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        // 指定した位置のヘッダー部分のビューを取得
        val headerPosition = stickyHeaderListener.findHeaderPosition(topChildPosition)
        // -1 means there is no text header at or above the top row, as when only the sort row is
        // above it, so nothing is pinned.
        if (headerPosition == -1) {
            return
        }
        header = createHeaderView(topChildPosition, parent)

        // ヘッダーの表示位置を算出
        layoutHeader(parent, header)

        // 次のヘッダーを指定
        val nextHeader = findChildAtOffset(parent, header!!.bottom) ?: return


        val nextHeaderPosition = parent.getChildAdapterPosition(nextHeader)
        if (nextHeaderPosition != RecyclerView.NO_POSITION && stickyHeaderListener.isStickyHeader(nextHeaderPosition)) {
            // 次のヘッダーが追従ヘッダーの場合、現在のヘッダーを押し出して表示
            drawPushedHeader(c, header, nextHeader)
        }
        else {
            // 次のヘッダーが追従ヘッダーでない場合は、現在のヘッダーを表示
            drawHeader(c, header)
        }
    }
}
