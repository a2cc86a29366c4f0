/*
 * Binds user rankings into RecyclerView rows showing each user's icon, name, formatted points and
 * rank icon. getItemViewType picks a type by position, and onCreateViewHolder inflates the large
 * or the standard layout for that type. onBindViewHolder then fills whichever holder results,
 * since both layouts bind to the same ViewHolder fields. The meisterIconEnabled flag decides
 * whether the first row shows the meister icon, and every row forwards taps to the supplied
 * listener.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import app.image.loadUserIcon
import app.model.Ranking
import app.util3.RankIconHelper
import app.util3.ViewUtils
import butterknife.BindView
import butterknife.ButterKnife
import jp.quameto.anitrip.R

class UserRankingAdapter(
    mContext: Context,
    private val itemClickListener: BaseListAdapter.OnItemClickListener,
    private val meisterIconEnabled: Boolean
) : BaseListAdapter<Ranking, UserRankingAdapter.ViewHolder>() {
    private val context: Context = mContext
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    companion object

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField
        @BindView(R.id.meguriPointTextView)
        var meguriPointTextView: TextView? = null

        @JvmField
        @BindView(R.id.meisterIconLinearLayout)
        var meisterIconLinearLayout: LinearLayout? = null

        @JvmField
        @BindView(R.id.rankingNumberImageView)
        var rankingNumberImageView: ImageView? = null

        @JvmField
        @BindView(R.id.userIconImageView)
        var userIconImageView: ImageView? = null

        @JvmField
        @BindView(R.id.userNameTextView)
        var userNameTextView: TextView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Type 1 inflates the large layout, while 0 and any other value fall back to the standard
        // one, so an unexpected type still gets a usable row.
        return when (viewType) {
            0 -> ViewHolder(
                layoutInflater.inflate(
                    R.layout.listitem_user_ranking,
                    parent, false
                )
            )
            1 -> ViewHolder(
                layoutInflater.inflate(
                    R.layout.listitem_user_ranking_large,
                    parent, false
                )
            )
            else -> ViewHolder(
                layoutInflater.inflate(
                    R.layout.listitem_user_ranking,
                    parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ranking = getItem(position)
        // The !! assumes every bound position has an entry; a ranking without a user only gets its
        // click listener set below.
        val user = ranking!!.user
        if (user != null) {
            if (holder.userIconImageView != null) {
                holder.userIconImageView!!.loadUserIcon(context, user.imageSmallUri)
            }
            holder.userNameTextView!!.text = user.name
            holder.meguriPointTextView!!.text = String.format(
                context.getString(R.string.meguri_point_textview),
                ranking.meguriPoint
            )
            // Only adapter position 0 can show the meister icon, and only when meisterIconEnabled
            // is true; every other bind sets GONE so recycled rows do not keep it.
            holder.meisterIconLinearLayout!!.visibility =
                if (position == 0 && meisterIconEnabled) View.VISIBLE else View.GONE

            ViewUtils.setImageResourceIfNotNull(
                holder.rankingNumberImageView,
                RankIconHelper.getRankIcon(ranking.rank)
            )
        }
        holder.itemView.setOnClickListener { v -> itemClickListener.onItemClick(v, position) }
    }

    // The top three entries use the large layout
    override fun getItemViewType(position: Int): Int {
        // For example, position 2 returns 1 and inflates listitem_user_ranking_large, while
        // position 3 returns 0.
        return if (position < 3) 1 else 0
    }
}
