/*
 * Lays out a spot's scene image beside a grid of up to four post thumbnails, each with a relative
 * post time. The init block reads two gap sizes from styled attributes, inflates
 * layout_scene_with_post_images into this layout and binds its views. Each onMeasure splits the
 * width between the scene and the posts and sizes the four square post cells. bindSpot copies the
 * bound post views into two index-aligned arrays, sorts the spot's posts by elapsed time and fills
 * the four slots in that order, clearing any slot that has no post.
 */
package jp.quameto.anitrip.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.attrs.AttributeIds
import app.image.loadImageWithPlaceholders
import app.model.Diary
import app.model.Spot
import app.util.DateUtils
import butterknife.BindView
import butterknife.ButterKnife
import jp.quameto.anitrip.R
import java.util.Collections

class SceneWithPostImagesLayout
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
    ) : LinearLayout(
            context,
            attrs,
            defStyle,
        ) {
        companion object {}

        private var sceneGap: Int = 0
        private var postGap: Int = 0

        init {
            // Values are read by index into AttributeIds.sceneWithPostImagesLayout: index 0 is the
            // scene gap and index 1 the post gap, and each is 0 px when unset. The TypedArray must
            // be recycled even if a read fails, hence the finally.
            val a: TypedArray =
                getContext().theme.obtainStyledAttributes(
                    attrs, AttributeIds.sceneWithPostImagesLayout, 0, 0,
                )
            try {
                sceneGap = a.getDimensionPixelSize(0, 0)
                postGap = a.getDimensionPixelSize(1, 0)
            } finally {
                a.recycle()
            }

            // Passing this as the root attaches the inflated children to this layout and returns
            // this, so ButterKnife binds the @BindView fields from those children.
            val layout = LayoutInflater.from(context).inflate(R.layout.layout_scene_with_post_images, this)

            ButterKnife.bind(this, layout)
        }

        private fun applyMargins(
            view: View?,
            leftMargin: Int,
            topMargin: Int,
            rightMargin: Int,
            bottomMargin: Int,
        ) {
            // Precondition: view is non-null and has MarginLayoutParams. The params are set back
            // so that the view applies the new margins.
            val lp = view!!.layoutParams as MarginLayoutParams
            lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            view.layoutParams = lp
        }

        @BindView(R.id.sceneImageView)
        @JvmField
        var mSceneImageView: ScaledImageView? = null

        @BindView(R.id.postLayoutFirst)
        @JvmField
        var mPostLayoutFirst: RelativeLayout? = null

        @BindView(R.id.postLayoutSecond)
        @JvmField
        var mPostLayoutSecond: RelativeLayout? = null

        @BindView(R.id.postLayoutThird)
        @JvmField
        var mPostLayoutThird: RelativeLayout? = null

        @BindView(R.id.postLayoutForth)
        @JvmField
        var mPostLayoutForth: RelativeLayout? = null

        @BindView(R.id.postImageViewFirst)
        @JvmField
        var mPostImageViewFirst: SquaredImageView? = null

        @BindView(R.id.postImageViewSecond)
        @JvmField
        var mPostImageViewSecond: SquaredImageView? = null

        @BindView(R.id.postImageViewThird)
        @JvmField
        var mPostImageViewThird: SquaredImageView? = null

        @BindView(R.id.postImageViewForth)
        @JvmField
        var mPostImageViewForth: SquaredImageView? = null

        @BindView(R.id.postTimeTextViewFirst)
        @JvmField
        var mPostTimeTextViewFirst: TextView? = null

        @BindView(R.id.postTimeTextViewSecond)
        @JvmField
        var mPostTimeTextViewSecond: TextView? = null

        @BindView(R.id.postTimeTextViewThird)
        @JvmField
        var mPostTimeTextViewThird: TextView? = null

        @BindView(R.id.postTimeTextViewForth)
        @JvmField
        var mPostTimeTextViewForth: TextView? = null

        @BindView(R.id.postBelowLayout)
        @JvmField
        var mPostBelowLayout: LinearLayout? = null

        // Slots 0 to 3 map to First, Second, Third and Forth, and both arrays stay index-aligned,
        // so slot i pairs a thumbnail with its time text.
        private val postImageViews: Array<SquaredImageView?> = arrayOfNulls(4)
        private val postTimeViews: Array<TextView?> = arrayOfNulls(4)

        private fun collectPostViews() {
            postImageViews[0] = mPostImageViewFirst
            postImageViews[1] = mPostImageViewSecond
            postImageViews[2] = mPostImageViewThird
            postImageViews[3] = mPostImageViewForth
            postTimeViews[0] = mPostTimeTextViewFirst
            postTimeViews[1] = mPostTimeTextViewSecond
            postTimeViews[2] = mPostTimeTextViewThird
            postTimeViews[3] = mPostTimeTextViewForth
        }

        private fun setDisplayParameters(barWidth: Int) {
            // Worked example with barWidth 1080, no padding and both gaps 10: squareWidth is 1080,
            // availableWidth 1070, sceneWidth round(1070 * 16 / 25) = 685, postImageSize 1080 -
            // 685 - 10 - 10 = 375, and itemSize 187.
            val squareWidth: Int = barWidth - paddingLeft - paddingRight

            // The scene takes 16 parts of 25 of the width left after sceneGap. The rest, less
            // sceneGap and one postGap, goes to the post cells.
            val availableWidth: Int = squareWidth - sceneGap

            // シーンの表示幅を計算する
            val sceneWidth: Int = Math.round(1.0f * availableWidth * 16.0f / (16.0f + 9.0f))
            // 投稿エリアの表示幅を計算する
            val postImageSize: Float = squareWidth.toFloat() - sceneWidth - sceneGap - postGap

            val lp: ViewGroup.LayoutParams = mSceneImageView!!.getLayoutParams()
            lp.width = sceneWidth
            mSceneImageView!!.layoutParams = lp
            // 投稿の縦横を設定する
            val itemSize = (postImageSize / 2.0f).toInt()
            // Each cell gets half of the post area, so two cells plus one postGap fit beside the
            // scene: 2 * 187 + 10 = 384 of the 385 px in the example.
            setPostSquareImageSize(itemSize)

            // LayoutのMarginを設定する
            applyMargins(mSceneImageView, 0, 0, sceneGap, 0)
            // Only the First and Third cells get a right postGap, and the layout below them gets a
            // top postGap. This matches the single postGap taken out of postImageSize.
            applyMargins(mPostLayoutFirst, 0, 0, postGap, 0)
            applyMargins(mPostLayoutThird, 0, 0, postGap, 0)
            applyMargins(mPostBelowLayout, 0, postGap, 0, 0)
        }

        private fun setPostSquareImageSize(size: Int) {
            // Each post layout keeps its own LayoutParams, so margins set on one do not reach the
            // others.
            for (layout in listOf(mPostLayoutFirst, mPostLayoutSecond, mPostLayoutThird, mPostLayoutForth)) {
                // Each post layout and its params must be non-null. Every cell becomes a size by
                // size square.
                val lp: ViewGroup.LayoutParams? = layout!!.getLayoutParams()
                lp!!.width = size
                lp.height = size
                layout.setLayoutParams(lp)
            }
        }

        /*
         * ヘッダーにスポット情報をセットする
         *
         * @param spot スポット情報
         * @param clickListener ヘッダーのアイテムがタップされた時のリスナー
         */
        fun bindSpot(
            spot: Spot,
            clickListener: View.OnClickListener?,
        ) {
            // The arrays are refreshed from the bound fields on every bind, so the loops below can
            // walk the slots by index.
            collectPostViews()
            mSceneImageView?.loadImageWithPlaceholders(
                context,
                spot.imageUri,
                R.drawable.loading_spot_large,
                R.drawable.noimage_spot_large,
            )

            // When spot.actions is null, all four slots are cleared and the method returns before
            // any sorting.
            val posts = spot.actions
            if (posts == null) {
                for (i in postImageViews.indices) {
                    val postImageView = postImageViews[i]
                    if (postImageView != null) {
                        postImageView.loadImageWithPlaceholders(
                            context,
                            null,
                            R.drawable.noimage_action_post_blue_border,
                            R.drawable.noimage_action_post_blue_border,
                        )
                    }
                    // The listener, tag and time are reset because these views keep whatever an
                    // earlier bindSpot left on them.
                    postImageViews[i]?.setOnClickListener(null)
                    postImageViews[i]?.setTag(null)
                    postTimeViews[i]?.visibility = View.GONE
                }
                return
            }
            // 経過時間の昇順にソートする
            Collections.sort(
                posts,
            ) { diary1: Diary, diary2: Diary ->
                diary1.elapsedTime!!.compareTo(diary2.elapsedTime!!)
            }
            // サムネイル・投稿時間をセット
            for (i in postImageViews.indices) {
                // The sort above works in place on spot.actions, ascending by elapsedTime, and
                // every post needs a non-null elapsedTime or the !! throws. Slot i shows the i-th
                // smallest elapsed time. With six posts, only the four smallest appear; with two
                // posts, slots 2 and 3 go to the else branch.
                if (posts.size > i) {
                    val post = posts[i]
                    val postImageView = postImageViews[i]
                    if (postImageView != null) {
                        postImageView.loadImageWithPlaceholders(
                            context,
                            post.thumbnailSquareUri,
                            R.drawable.noimage_action_post_blue_border,
                            R.drawable.noimage_action_post_blue_border,
                        )
                    }
                    // The Diary is stored in the tag, so the one clickListener shared by all four
                    // thumbnails can tell from the tapped view which post was tapped.
                    postImageViews[i]?.setTag(post)
                    postImageViews[i]?.setOnClickListener(clickListener)
                    // The time text is the relative form of elapsedTime, and it is made visible
                    // only for slots that hold a post.
                    postTimeViews[i]?.text = DateUtils.formatRelativeTime(context, post.elapsedTime!!)
                    postTimeViews[i]?.visibility = View.VISIBLE
                } else {
                    // Slots past the last post get the placeholder image, no tag, no listener and
                    // a hidden time text.
                    val postImageView = postImageViews[i]
                    if (postImageView != null) {
                        postImageView.loadImageWithPlaceholders(
                            context,
                            null,
                            R.drawable.noimage_action_post_blue_border,
                            R.drawable.noimage_action_post_blue_border,
                        )
                    }
                    postImageViews[i]?.setTag(null)
                    postImageViews[i]?.setOnClickListener(null)
                    postTimeViews[i]?.visibility = View.GONE
                }
            }
        }

        override fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
        ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // The width comes from the spec size, not the measured width. The scene and cell sizes
            // are recomputed on every measure pass, after super has measured.
            val measuredWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
            setDisplayParameters(measuredWidth)
        }
    }
