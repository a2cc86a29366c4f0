/*
 * Shows a monthly user ranking of up to ten entries, either the overall ranking (type 1) or one
 * title's ranking (type 2), chosen by "key_ranking_type". onCreateView binds the views, builds the
 * adapter with a row-click listener and registers the loader callback. It then calls
 * showMeguriRanking or showTitleRanking, which fill the header, split the target date into year
 * and month, and issue the request. The callback replaces the adapter items with the trimmed list.
 * A row tap opens the profile and sends an analytics event that depends on the type, using the
 * year, month and tagId stored by the show methods.
 */
package jp.quameto.anitrip.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import factory.LoaderFactory
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import app.image.loadImageWithPlaceholders
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Place
import app.model.Ranking
import app.user.AnalyticsEvents
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.android.volley.Request
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.ProfileActivity
import jp.quameto.anitrip.activity.TitleTopActivity
import jp.quameto.anitrip.adapter.UserRankingAdapter
import org.json.JSONObject

class UserRankingFragment : BaseFragment() {

    /**
     * Set only by showTitleRanking, so it stays null for type 1. The type-2 click handler
     * dereferences it with !!.
     */
    var tagId: Int? = null
        private set

    /**
     * Stays "00" until a show method parses the target date. year + month is sent in analytics,
     * e.g. "0000" + "00" gives "000000".
     */
    var year = "00"
        private set
    var month = "00"
        private set

    var adapter: UserRankingAdapter? = null
        private set

    @JvmField
    @BindView(R.id.titleBannerImageView)
    var mTitleBannerImageView: ImageView? = null

    @JvmField
    @BindView(R.id.rankingInfoTextView)
    var mRankingInfoTextView: TextView? = null

    @JvmField
    @BindView(R.id.recyclerView)
    var mRecyclerView: RecyclerView? = null

    private var unbinder: Unbinder? = null

    private val loaderHelper: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private val loaderCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, result: JSONObject) {
            // getJSONArray throws when "data" is absent. A null parse result returns without
            // touching the adapter.
            var rankingList = result.getJSONArray("data").let { Ranking.parseList(it) ?: return }
            // An empty list leaves any previous rows in place.
            if (rankingList.isEmpty()) {
                return
            }

            // ランキングは上位 10 位まで表示させるので除外
            if (rankingList.size > 10) {
                // Copied into a new ArrayList because subList is only a view of the original; for
                // example, 15 entries become the first 10.
                rankingList = ArrayList(rankingList.subList(0, 10))
            }
            // The items are replaced in full and the whole list is redrawn.
            adapter!!.clearItems()
            adapter!!.addItems(rankingList)
            adapter!!.notifyDataSetChanged()
        }

        // Errors are ignored, and the list keeps its previous contents.
        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {

        }
    }

    private fun showTitleRanking(bundle: Bundle) {
        val bannerUri = bundle.getString("key_banner_uri")
        mTitleBannerImageView?.loadImageWithPlaceholders(activity!!, bannerUri, R.drawable.loading_title_top_banner, R.drawable.noimage_title_top_banner)
        tagId = bundle.getInt("key_tag_id")

        val tagName = bundle.getString("key_title_name")
        // Falls back to 0 when the key is absent.
        val disableMap = bundle.getByte("key_disable_map", 0.toByte())
        // This Place is captured by the banner click listener and passed to TitleTopActivity.
        val tag = Place()
        tag.setTagId(tagId)
        tag.setName(tagName)
        tag.setDisableMap(disableMap)
        val rank = bundle.getInt("key_rank")
        val meguriPoint = bundle.getLong("key_meguri_point")
        // The date is expected as "YYYY-MM": characters 0–3 become year and 5–6 become month. A
        // shorter string makes substring throw.
        val targetDate = bundle.getString("key_target_date", "0000-00")
        year = targetDate.substring(0, 4)
        month = targetDate.substring(5, 7)

        val rankText = String.format(getString(R.string.title_user_rank_textview), rank)
        val meguriPointText = String.format(getString(R.string.meguri_point_textview), meguriPoint)
        // parseInt drops a leading zero, so month "04" is shown as 4.
        val textView = "【" + year + "年" + Integer.parseInt(month) + "月】" + rankText + meguriPointText
        mRankingInfoTextView!!.text = textView
        mTitleBannerImageView!!.setOnClickListener { view: View? ->
            val intent = TitleTopActivity.createIntent(activity, tag)
            AnalyticsEvents.tapTitleUserRankingBanner(year + month, tag.tagId.toInt()).send()
            startActivity(intent)
        }
        // limit=10 matches the trim in onSuccess. The values are joined as-is, without encoding.
        val param = "date=" + targetDate + "&Tag_id=" + tagId + "&limit=10"
        loaderHelper.get("meguripointtitleuserranking", param)
    }

    private fun showMeguriRanking(bundle: Bundle) {
        // Passes a null URI, with user_ranking as both placeholders.
        mTitleBannerImageView?.loadImageWithPlaceholders(activity!!, null, R.drawable.user_ranking, R.drawable.user_ranking)
        val targetDate = bundle.getString("key_target_date", "0000-00")
        year = targetDate.substring(0, 4)
        month = targetDate.substring(5, 7)
        val textView = "【" + year + "年" + Integer.parseInt(month) + "月】"
        mRankingInfoTextView!!.text = textView
        val param = "date=" + targetDate + "&limit=10"
        loaderHelper.get("meguripointuserranking", param)
    }

    //=============================================================================================
    // Lifecycle
    //=============================================================================================
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_user_ranking, container, false)
        unbinder = ButterKnife.bind(this, view)
        // Without arguments, null is returned after the views are already bound.
        val arguments = arguments ?: return null
        val type = arguments.getInt("key_ranking_type")
        mRecyclerView!!.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        mRecyclerView!!.setHasFixedSize(true)
        val listener = object : BaseListAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                adapter?.let { adapter ->
                    val ranking: Ranking? = adapter.getItem(position) as Ranking?
                    ranking?.let { rank ->
                        val intent = ProfileActivity.createIntent(activity!!, rank.userId!!)
                        // Only types 1 and 2 send an event. The profile is opened in either case.
                        when (type) {
                            1 -> {
                                AnalyticsEvents.tapTotalRankingUser(year + month, rank.rank.toInt(), rank.userId!!).send()
                            }
                            2 -> {
                                AnalyticsEvents.tapTitleRankingUser(year + month, rank.rank.toInt(), tagId!!.toInt(), rank.userId!!).send()
                            }
                        }
                        startActivity(intent)
                    }
                }
            }
        }

        // The third argument is true for every type except 1.
        adapter = UserRankingAdapter(activity!!, listener, type != 1)
        mRecyclerView!!.adapter = adapter
        loaderHelper.setListener(loaderCallback)
        loaderHelper.setCallback(ActivityLoaderHelper(activity!!, "UserRankingFragment"))
        when (type) {
            1 -> {
                showMeguriRanking(arguments)
            }
            2 -> {
                showTitleRanking(arguments)
            }
            else -> {
                // An unknown type returns null, although the adapter and loader listener are
                // already set.
                return null
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // unbinder is assigned right after inflating, before any early return, so it is set
        // whenever onCreateView gets past the inflate.
        unbinder!!.unbind()
    }

    companion object {

    }
}
