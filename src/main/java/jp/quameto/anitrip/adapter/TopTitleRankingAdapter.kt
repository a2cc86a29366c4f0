/*
 * Binds title rankings into compact RecyclerView rows inflated from listitem_top_title_ranking,
 * each showing a title banner and, where one applies, a rank icon. Every row forwards taps to the
 * supplied OnItemClickListener with its adapter position.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import app.image.loadImageWithPlaceholders
import app.model.Ranking
import app.util3.RankIconHelper
import app.util3.ViewUtils
import butterknife.BindView
import butterknife.ButterKnife
import jp.quameto.anitrip.R

class TopTitleRankingAdapter(
    context: Context,
    private val itemClickListener: BaseListAdapter.OnItemClickListener
) : BaseListAdapter<Ranking, TopTitleRankingAdapter.ViewHolder>() {
    private val context: Context = context
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField
        @BindView(R.id.rankingNumberImageView)
        var rankingNumberImageView: ImageView? = null

        @JvmField
        @BindView(R.id.titleBannerImageView)
        var titleBannerImageView: ImageView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.listitem_top_title_ranking,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ranking = getItem(position)
        // The !! assumes getItem returns an entry for every bound position; a null would throw
        // before anything is drawn.
        val place = ranking!!.title
        if (holder.titleBannerImageView != null) {
            holder.titleBannerImageView!!.loadImageWithPlaceholders(
                context,
                place?.titleListBanner?.resourceUri,
                R.drawable.loading_title_banner,
                R.drawable.noimage_title_banner
            )
        }
        val icon = RankIconHelper.getRankIcon(ranking.rank)
        // A rank that maps to RankIconHelper.defaultRankIcon hides the icon view entirely instead
        // of drawing that default.
        if (icon == RankIconHelper.defaultRankIcon) {
            holder.rankingNumberImageView!!.visibility = View.GONE
        } else {
            ViewUtils.setImageResourceIfNotNull(holder.rankingNumberImageView, icon)
            // Visibility is set back to VISIBLE explicitly because a recycled holder may have been
            // hidden by the branch above for an earlier item.
            holder.rankingNumberImageView!!.visibility = View.VISIBLE
        }
        // Every row here is clickable, and the listener is rebound on each bind so it reports this
        // bind's position.
        holder.itemView.setOnClickListener { v -> itemClickListener.onItemClick(v, position) }
    }
}
