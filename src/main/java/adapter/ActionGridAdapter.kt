/*
 * Binds Diary items into square grid cells for a RecyclerView, with BaseListAdapter supplying them
 * through getItem. onCreateViewHolder inflates one cell layout, and GridViewHolder looks up its
 * five views once. onBindViewHolder then loads the thumbnail and logo images, picks the first
 * available caption, shows or hides the poster icon and name according to showExtras, and forwards
 * clicks with the bound position to the listener. showExtras is fixed at construction, so every
 * cell in one adapter takes the same branch.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.quameto.anitrip.R
import app.image.loadUserIcon
import app.image.loadImageWithPlaceholders
import app.image.loadRoundedImage
import app.model.Diary
import app.util3.ViewUtils
import jp.quameto.anitrip.widget.SquaredImageView

/**
 * アクショングリッドアダプタ
 */
class ActionGridAdapter(
    private val context: Context,
    private val listener: BaseListAdapter.OnItemClickListener,
    private val showExtras: Boolean
) : BaseListAdapter<Diary, ActionGridAdapter.GridViewHolder>() {
    /**
     * Created once from the constructor context and reused for every cell inflation.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    class GridViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val thumbnailImageView: SquaredImageView = itemView.findViewById(R.id.thumbnailImageView)

        val logoImageView: ImageView = itemView.findViewById(R.id.logoImageView)

        val commentTextView: TextView = itemView.findViewById(R.id.commentTextView)

        val userIconImageView: ImageView = itemView.findViewById(R.id.userIconImageView)

        val userNameTextView: TextView = itemView.findViewById(R.id.userNameTextView)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GridViewHolder {
        // attachToRoot is false because RecyclerView adds the cell itself; passing parent still
        // lets the cell's layout params resolve against it.
        val view: View = inflater.inflate(R.layout.griditem_seichi_now_single_line, parent, false)
        return GridViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: GridViewHolder,
        position: Int
    ) {
        // データ取得
        val item = getItem(position)

        // A null item skips all binding, so the holder keeps whatever an earlier position left in
        // it, including its click listener.
        if (item != null) {
            // サムネイル
            holder.thumbnailImageView.loadImageWithPlaceholders(
                context = this.context,
                url = item.thumbnailSquareUri,
                placeholderRes = R.drawable.loading_action_thumbnail_square,
                errorRes = R.drawable.noimage_action_thumbnail_square
            )

            // ロゴ
            holder.logoImageView.loadRoundedImage(
                context = this.context,
                url = item.resourceLogoUri
            )

            // コメント（コメント、スポット名、localDateの順にfallback）
            bindFirstAvailableText(holder.commentTextView, item)
            // Icon and name are shown or hidden together; when hidden, no icon image load is
            // started.
            if (this.showExtras) {
                // 発投稿者アイコン
                holder.userIconImageView.visibility = View.VISIBLE
                holder.userIconImageView.loadUserIcon(
                    context = this.context,
                    url = item.userImageUri
                )
                // 発投稿者名
                holder.userNameTextView.visibility = View.VISIBLE
                ViewUtils.setTextAndVisibility(holder.userNameTextView, item.userName, this.showExtras)
            } else {
                // 発投稿者アイコン
                holder.userIconImageView.visibility = View.GONE
                // 発投稿者名
                holder.userNameTextView.visibility = View.GONE
            }

            // Click
            holder.itemView.setOnClickListener { v: View? ->
                this.listener.onItemClick(
                    v,
                    position
                )
            }
        }
    }

    /**
     * Tries comment, then spotName, then localDate, stopping at the first
     * ViewUtils.setTextAndVisibility call that returns true; the last candidate is set without
     * checking its result.
     */
    private fun bindFirstAvailableText(view: TextView, diary: Diary) {
        if (ViewUtils.setTextAndVisibility(view, diary.comment, true)) {
            return
        }
        if (ViewUtils.setTextAndVisibility(view, diary.spotName, true)) {
            return
        }
        ViewUtils.setTextAndVisibility(view, diary.localDate, true)
    }
}
