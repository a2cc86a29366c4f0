/*
 * Backs an expandable news list. setNews turns each NewsItem into one NewsGroup header and a
 * one-element list holding a NewsChild, kept in two parallel lists so index i of groups matches
 * index i of children. getGroupView draws the title, formatted date, open/close arrow and new-item
 * mark. getChildView shows either an image or the body text, plus a link that opens
 * WebViewActivity. Both view methods inflate a fresh layout on each call without using
 * convertView, and group and child ids are their positions.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import app.image.loadImageWithPlaceholders
import app.model.NewsItem
import app.util.DateUtils
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.WebViewActivity
import jp.quameto.anitrip.widget.ScaledImageView
import java.util.ArrayList
import java.util.Date

class NewsExpandableAdapter(private val context: Context) : BaseExpandableListAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val groups = ArrayList<NewsGroup>()
    /**
     * Holds one inner list per group, at the same index as in groups; setNews puts exactly one
     * child in each.
     */
    private val children = ArrayList<ArrayList<NewsChild>>()

    private fun inflateChildView(): View {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // the list.
        return inflater.inflate(R.layout.listitem_news_child, null)
    }

    private fun inflateGroupView(): View {
        return inflater.inflate(R.layout.listitem_news_group, null)
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Returns 1 for every group built by setNews.
        return children.get(groupPosition).size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): NewsChild {
        return children.get(groupPosition).get(childPosition)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val newsChild = this.getChild(groupPosition, childPosition)

        val view: View = this.inflateChildView()
        val imgView = view.findViewById<ScaledImageView>(R.id.newsChildImageView)
        val textView = view.findViewById<TextView>(R.id.newsChildDetailText)

        val imageUri = newsChild.imageUrl
        val url = newsChild.uri

        // With no image URL the description text fills the slot and the image view is removed from
        // layout. Otherwise the image loads with a loading drawable and a no-image fallback, and
        // the text is hidden.
        if (imageUri == null) {
            // 画像がない場合は本文テキストを表示する
            textView.text = newsChild.detailText
            textView.visibility = View.VISIBLE
            imgView.visibility = View.GONE
        } else {
            imgView.loadImageWithPlaceholders(
                context,
                imageUri,
                R.drawable.loading_news_thumbnail,
                R.drawable.noimage_news_thumbnail
            )
            textView.visibility = View.GONE
            imgView.visibility = View.VISIBLE
        }

        val webView = view.findViewById<TextView>(R.id.newsChildUriTextView)
        // A null or empty URL hides the link and clears both click listeners. Otherwise the link
        // text and the image share one listener that opens WebViewActivity with that URL, even
        // when the image view is GONE.
        if ((url == null) || (url.length == 0)) {
            webView.visibility = View.GONE
            webView.setOnClickListener(null as View.OnClickListener?)
            imgView.setOnClickListener(null as View.OnClickListener?)
        } else {
            webView.visibility = View.VISIBLE
            val listener = View.OnClickListener { v: View? ->
                WebViewActivity.start(context, url)
            }
            webView.setOnClickListener(listener)
            imgView.setOnClickListener(listener)
        }
        return view
    }

    override fun getGroup(groupPosition: Int): NewsGroup {
        return groups.get(groupPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view = inflateGroupView()
        val group = this.getGroup(groupPosition)
        // Only a flag of exactly 1 counts as read. A null flag or any other value leaves the new
        // mark visible.
        val alreadyRead = if (group.flag != null) (group.flag?.toInt() == 1) else false

        // 開閉インジケータ
        val indicator = view.findViewById<ImageView>(R.id.newsIndicatorImageView)
        // An expanded group shows arw_close and a collapsed one shows arw_open.
        indicator.setImageResource(if (isExpanded) R.drawable.arw_close else R.drawable.arw_open)

        // 新着マーク
        val newView = view.findViewById<ImageView>(R.id.newInfoImageView)
        newView.setVisibility(if (alreadyRead) View.GONE else View.VISIBLE)

        // テキスト
        val titleView = view.findViewById<TextView>(R.id.newsGroupTitleText)
        val dateView = view.findViewById<TextView>(R.id.newsGroupDateText)
        titleView.setText(group.title)
        dateView.setText(group.date)
        return view
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    // グループ項目データ
    class NewsGroup(news: NewsItem) {
        /**
         * Copies the header fields from a NewsItem once, at construction.
         */
        val title: String?

        val id: Int?
        var flag: Byte?
        val date: String?

        init {
            this.title = news.title
            this.id = news.id
            this.flag = news.alreadyRead
            // updatedAt is multiplied by 1000 before building the Date, so it is read as seconds:
            // 90 becomes 90,000 ms. A null value leaves date null, and the date text view gets
            // null.
            val created: Long? = news.updatedAt
            if (created != null) {
                val jDate = Date(created * 1000L)
                this.date = DateUtils.formatDate(jDate, "yyyy.MM.dd")
            } else {
                this.date = null
            }
        }
    }

    class NewsChild(news: NewsItem) {
        val detailText: String?
        val imageUrl: String?
        val uri: String?

        init {
            detailText = news.description
            this.imageUrl = news.imageUri
            this.uri = news.newsUri
        }
    }

    /**
     * Clears both lists and rebuilds them in step, one group and one child per item. An empty
     * array leaves zero groups.
     */
    fun setNews(newsArray: ArrayList<NewsItem>) {
        groups.clear()
        children.clear()

        for (news in newsArray) {
            this.groups.add(NewsGroup(news))
            val tmp = ArrayList<NewsChild>()
            tmp.add(NewsChild(news))
            this.children.add(tmp)
        }
    }
}
