/*
 * Binds title ranking entries into RecyclerView rows inflated from listitem_title_ranking, showing
 * a title banner, a rank icon, formatted points and the user's name. The first five adapter
 * positions are styled as tappable entries with a show-more area. Later rows show the user's
 * points instead and take no clicks. Taps are forwarded, with the row's position, to the
 * OnItemClickListener given at construction.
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
import app.image.loadImageWithPlaceholders
import app.model.Ranking
import app.util3.RankIconHelper
import app.util3.ViewUtils
import butterknife.BindView
import butterknife.ButterKnife
import jp.quameto.anitrip.R

class TitleRankingAdapter(
    mContext: Context,
    private val itemClickListener: BaseListAdapter.OnItemClickListener
) : BaseListAdapter<Ranking, TitleRankingAdapter.ViewHolder>() {
    private val context: Context = mContext
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField
        @BindView(R.id.meguriPointTextView)
        var meguriPointTextView: TextView? = null

        @JvmField
        @BindView(R.id.rankingNumberImageView)
        var rankingNumberImageView: ImageView? = null

        @JvmField
        @BindView(R.id.showMoreLinearLayout)
        var showMoreLinearLayout: LinearLayout? = null

        @JvmField
        @BindView(R.id.titleBannerImageView)
        var titleBannerImageView: ImageView? = null

        @JvmField
        @BindView(R.id.userMeguriPointTextView)
        var userMeguriPointTextView: TextView? = null

        @JvmField
        @BindView(R.id.userNameTextView)
        var userNameTextView: TextView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.listitem_title_ranking,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ranking = getItem(position)
        // The !! assumes getItem returns an entry for every bound position; a null would throw
        // before anything is drawn.
        val title = ranking!!.title
        val user = ranking.user
        if (holder.titleBannerImageView != null) {
            holder.titleBannerImageView!!.loadImageWithPlaceholders(
                context,
                title?.titleListBanner?.resourceUri,
                R.drawable.loading_title_banner,
                R.drawable.noimage_title_banner
            )
        }
        ViewUtils.setImageResourceIfNotNull(
            holder.rankingNumberImageView,
            RankIconHelper.getRankingIcon(ranking.rank)
        )
        holder.meguriPointTextView!!.text = String.format(
            context.getString(R.string.meguri_point_textview),
            ranking.meguriPoint
        )
        // A missing user leaves the name empty; otherwise the honorific さん is appended, so a name
        // X becomes Xさん.
        holder.userNameTextView!!.text = if (user != null) user.name + "さん" else ""
        // A topMeguriPoint of 120 is shown as (120pt); null gives an empty string.
        holder.userMeguriPointTextView!!.text = if (ranking.topMeguriPoint != null) "(" + ranking.topMeguriPoint.toString() + "pt)" else ""
        // The split uses the adapter position, not ranking.rank, so positions 0 to 4 are
        // interactive whatever rank values they carry.
        if (position < 5) {
            holder.showMoreLinearLayout!!.visibility = View.VISIBLE
            // The lambda captures the position value from this bind, and the listener is replaced
            // on every bind.
            holder.itemView.setOnClickListener { v ->
                itemClickListener.onItemClick(v, position)
            }
            holder.itemView.background = context.resources.getDrawable(R.drawable.bg_selectable_white)
            holder.userMeguriPointTextView!!.visibility = View.GONE
        } else {
            // Each property set in the top-five branch is reset here because holders are recycled.
            // Without this, a row reused from the top five would keep its click listener, its
            // selectable background and its hidden points text.
            holder.showMoreLinearLayout!!.visibility = View.INVISIBLE
            holder.itemView.setOnClickListener(null)
            holder.itemView.background = null
            holder.userMeguriPointTextView!!.visibility = View.VISIBLE
        }
    }
}
