package app.titlelist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.inflateView
import app.image.loadImageWithPlaceholders
import app.model.Place
import app.util.SortMode
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.ProgressDrawableFactory
import kotlin.math.ceil

/**
 * Acts as its own StickyHeaderListener, so every position it receives is an index into contents.
 */
class TitleListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderListener {

    // Viewで作成した設定変更イベントを処理するハンドラ
    var onTitleClicked: (Place) -> Unit = {}
    var onSortModeChanged: (SortMode) -> Unit = {}

    private var contents = ArrayList<ListItem>()
    private var sortMode = SortMode.Favorite

    // 並び順種類別にセクションのヘッダー表示名を取得する
    private fun getHeaderText(title: Place, sortMode: SortMode) : String? {
        // Only Area and AToZ sort titles into sections. Other modes return null and get no text
        // headers. A missing group falls back to the shared etc label.
        return when(sortMode){
            SortMode.Favorite -> null
            SortMode.Recent -> null
            SortMode.Area -> {
                when(title.areaGroup == null){
                    true -> context.getString(R.string.textview_titlelist_header_etc)
                    false -> title.areaGroup
                }
            }
            SortMode.AToZ -> {
                when(title.kanaGroup == null){
                    true -> context.getString(R.string.textview_titlelist_header_etc)
                    false -> title.kanaGroup
                }
            }
            SortMode.Recommendation -> null
        }
    }

    private fun getProgressPercent(title: Place) : Int {
        val totalSpot = title.totalSpotNum
        val totalCheckin = title.totalCheckinNum
        if(totalSpot == null || totalCheckin == null){ return 0 }

        // Zero spots yields 0 instead of a division.
        val progress = when(totalSpot == 0){
            true -> 0.0
            false ->  (totalCheckin * 100f / totalSpot).toDouble()
        }
        // Values strictly between 0 and 1 round up so any checkin shows at least 1%. Other values
        // are truncated by toInt. 1 of 150 gives 0.67, shown as 1; 2 of 3 gives 66.67, shown as
        // 66.
        return when(0.0 < progress && progress < 1.0 ){
            true -> ceil(progress)
            false -> progress
        }.toInt()
    }

    /**
     * Ids other than the five sort buttons are ignored.
     */
    private fun onSortRadioChecked(group: RadioGroup, checkedId: Int): Unit {
        when (checkedId) {
            R.id.favoriteRadioButton -> onSortModeChanged(SortMode.Favorite)
            R.id.recentRadioButton -> onSortModeChanged(SortMode.Recent)
            R.id.areaRadioButton -> onSortModeChanged(SortMode.Area)
            R.id.aToZRadioButton -> onSortModeChanged(SortMode.AToZ)
            R.id.pickupRadioButton -> onSortModeChanged(SortMode.Recommendation)
        }
    }

    private fun onTitleItemClick(title: Place, view: View) {
        onTitleClicked(title)
    }

    override fun isStickyHeader(position: Int): Boolean {
        return contents[position] is ListItem.TextHeaderItem
    }

    override fun bindStickyHeader(view: View?, position: Int) {
        val item = contents[position]
        val headerItem = item as? ListItem.TextHeaderItem
        // Positions that are not text headers leave the view unchanged.
        if(headerItem != null){
            (view!!.findViewById<View>(R.id.stickyHeaderTitle) as TextView).text = headerItem.value
        }
    }

    /**
     * The position is ignored. Every sticky header uses the same layout as TextHeaderViewHolder.
     */
    override fun getHeaderLayout(position: Int): Int {
        return R.layout.listitem_stickheader_title_list
    }

    /**
     * Walks back to the nearest TextHeaderItem at or before position, or returns -1 if there is
     * none. With [Sort, Hdr A, t1, t2, Hdr B, t3], position 3 gives 1 and position 0 gives -1.
     */
    override fun findHeaderPosition(position: Int): Int {
        var headerPosition = position
        while(!isStickyHeader(headerPosition)) {
            headerPosition--
            if(headerPosition < 0) {
                headerPosition = -1
                break
            }
        }
        return headerPosition
    }

    // List<Place>から表示用Item一覧を新規作成
    fun setTitles(titles: List<Place>, sortMode: SortMode) {
        // ソート種類を変更
        this.sortMode = sortMode

        // Item一覧を新規作成
        contents = ArrayList()
        // Index 0 is always the sort row, and titles follow in input order.
        contents.add(0, ListItem.SortHeaderItem())
        for( title in titles ) { contents.add(ListItem.TitleItem(title)) }

        // Header部のセクション表記を作成、ListItemに追加
        val headerTextList = ArrayList<String>()
        // Earlier inserts shift indices, so each title's row is found by tagId rather than by the
        // loop counter. If tagIds repeat, the first match wins.
        for( title in titles ) {
            // 表示対象セクションのヘッダー表記を取得(なければnull)
            val headerText = getHeaderText(title, sortMode)

            // セクションヘッダーの挿入位置を算出
            val index = contents.indexOfFirst {
                when(it) {
                    is ListItem.TitleItem -> { it.value.tagId == title.tagId }
                    else -> false
                }
            }

            // セクションヘッダー追加
            if(headerText != null && !headerTextList.contains(headerText) ) {
                // A header goes only before the first title carrying its text. Titles must already
                // be grouped by that text for each section to stay together.
                headerTextList.add(headerText)
                contents.add(index, ListItem.TextHeaderItem(headerText))
            }
        }
        // The whole list is replaced, so a full refresh is needed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return contents.size
    }

    override fun getItemViewType(position: Int): Int {
        return contents[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = contents[position]

        when(holder) {
            is SortHeaderViewHolder -> {

                // 選択中の並び順をセット
                when(this.sortMode)
                {
                    SortMode.Favorite -> holder.sortRadioGroup.check(R.id.favoriteRadioButton)
                    SortMode.Recent -> holder.sortRadioGroup.check(R.id.recentRadioButton)
                    SortMode.Area -> holder.sortRadioGroup.check(R.id.areaRadioButton)
                    SortMode.AToZ -> holder.sortRadioGroup.check(R.id.aToZRadioButton)
                    SortMode.Recommendation -> holder.sortRadioGroup.check(R.id.pickupRadioButton)
                }

                // Attached after check() so the initial selection on a fresh holder is not
                // reported to onSortModeChanged.
                holder.sortRadioGroup.setOnCheckedChangeListener(::onSortRadioChecked)
            }
            is TextHeaderViewHolder -> {
                val title = (item as ListItem.TextHeaderItem).value
                holder.title.text = title
            }
            is TitleViewHolder -> {
                val title = (item as ListItem.TitleItem).value

                // タイトルバナー
                holder.banner.loadImageWithPlaceholders(context, title.titleListBanner.resourceUri, R.drawable.loading_title_banner, R.drawable.noimage_title_banner)

                // タイトル名
                holder.title.text = title.name

                // エリア名
                holder.area.text = title.area

                // 進捗率
                val progress = getProgressPercent(title)
                // 0 also covers missing counts and zero spots, so those rows hide the progress
                // container.
                if(progress == 0){
                    holder.progress.visibility = View.GONE
                } else {
                    holder.progress.visibility = View.VISIBLE
                    holder.progressBar.progress = progress
                    holder.progressBar.progressDrawable = ProgressDrawableFactory.create(progress, context.resources, true)
                    holder.progressText.text = context.getString(R.string.textview_titlelist_progress, progress.toString())
                }

                // お気に入りアイコン
                val favorite = title.favorite
                // A null or 0 favorite hides the icon, and any other value shows it.
                when(favorite == null || favorite == 0){
                    true -> holder.isFavoriteIcon.visibility = View.GONE
                    false -> holder.isFavoriteIcon.visibility = View.VISIBLE
                }

                // タイトルタップイベント
                holder.itemView.setOnClickListener { view -> onTitleItemClick(title, view) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A view type is mapped back to a holder through the first item of that type in contents.
        // Unknown types fall back to TitleViewHolder.
        return when( contents.firstOrNull{ it.viewType == viewType } ) {
            is ListItem.SortHeaderItem -> SortHeaderViewHolder(parent)
            is ListItem.TextHeaderItem -> TextHeaderViewHolder(parent)
            is ListItem.TitleItem -> TitleViewHolder(parent)
            else -> TitleViewHolder(parent)
        }
    }

    /**
     * 並び順ボタンのレイアウト表示を行うViewHolder
     */
    private class SortHeaderViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(parent.inflateView(R.layout.listheader_tab_title_button)) {
        // 並び順のRadioGroup
        val sortRadioGroup: RadioGroup by lazy { itemView.findViewById<RadioGroup>(R.id.sortRadioGroup) }
    }

    /**
     * テキストHeaderのレイアウト生成を行う
     */
    private class TextHeaderViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(parent.inflateView(R.layout.listitem_stickheader_title_list)) {
        // タイトル表示
        val title: TextView by lazy { itemView.findViewById<TextView>(R.id.stickyHeaderTitle) }
    }

    /**
     * 作品リストアイテムのレイアウトを行うViewHolder
     */
    private class TitleViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(parent.inflateView(R.layout.listitem_title_list)) {
        // タイトルバナー
        val banner: ImageView by lazy { itemView.findViewById<ImageView>(R.id.titleBanner) }
        // 作品名
        val title: TextView by lazy { itemView.findViewById<TextView>(R.id.titleName) }
        // 地域名
        val area: TextView by lazy { itemView.findViewById<TextView>(R.id.titleArea) }
        // 進捗コンテナ
        val progress : LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.titleProgress) }
        // 進捗バー
        val progressBar: ProgressBar by lazy { itemView.findViewById<ProgressBar>(R.id.titleProgressBar) }
        // 進捗値
        val progressText: TextView by lazy { itemView.findViewById<TextView>(R.id.titleProgressText) }
        // お気に入りマーク
        val isFavoriteIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.titleFavoriteIcon) }
    }
}
