package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.annotation.UiThread

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import butterknife.internal.Utils

import app.image.loadImageWithPlaceholders
import app.image.loadWallpaperThumbnail
import app.model.Badge
import app.player2.VoicePlayerViewModel
import app.util3.RealmItemFilters

import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.SquaredImageView

/**
 * Adapter for the present list that picks one of four row layouts per badge from Badge.type. Each
 * row's tag holds a holder whose types decide whether that view can be reused for another badge.
 */
class PresentListAdapter : ArrayAdapter<Badge> {
    private val appContext: Context
    private val inflater: LayoutInflater
    /**
     * Set through setPlayer and may stay null. In that case voice rows skip the play-state update
     * entirely.
     */
    private var player: VoicePlayerViewModel? = null

    /**
     * Initialize the adapter
     */
    constructor(context: Context, @LayoutRes resource: Int) : super(context, resource) {
        // The application context is kept for the end-period text and colour lookups, so those
        // calls do not hold on to the caller's context.
        this.appContext = context.applicationContext
        this.inflater = LayoutInflater.from(context)
    }

    // 1: voice, 2: illust, 3: AR, 4 and 5: URL; anything else falls back to illust
    @LayoutRes
    private fun layoutResId(item: Badge): Int {
        return when (item.type) {
            1 -> R.layout.listitem_present_voice
            2 -> R.layout.listitem_present_illust
            4, 5 -> R.layout.listitem_present_url
            3 -> R.layout.listitem_present_ar
            else -> R.layout.listitem_present_illust
        }
    }

    /**
     * Only stores the reference. Rows already on screen show the new play state after their next
     * getView call.
     */
    fun setPlayer(player: VoicePlayerViewModel?) {
        this.player = player
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // A null item at this position throws here rather than producing an empty row.
        val item = getItem(position)!!
        @LayoutRes val layout = layoutResId(item)
        // A view is reused only when its tag holder accepts this badge's type. A badge whose type
        // is null or has no holder, and so falls back to the illust layout, matches no holder and
        // always gets a newly inflated row.
        if (convertView == null || convertView.tag == null || !(convertView.tag as BaseHolderType).matches(item)) {
            convertView = inflater.inflate(layout, parent, false)
        }
        // A new holder is bound on every call, even for a reused view. The tag exists only for the
        // type check above, not to cache view lookups.
        when (layout) {
            R.layout.listitem_present_voice -> {
                val holder = VoiceViewHolder(convertView!!)
                holder.titleTextView!!.text = item.name
                holder.voiceIconImageView!!.loadImageWithPlaceholders(context, item.iconUri, R.drawable.loading_voice_thumbnail, R.drawable.noimage_voice_thumbnail)
                holder.voiceScriptTextView!!.text = item.description
                holder.voiceTitleTextView!!.text = item.title

                // update play state
                player?.let {
                    // When nothing is loaded the playing id falls back to 0. Then only a badge
                    // with id 0 can reach the isPlaying check.
                    val playingItemId = it.itemLive.value?.id ?: 0
                    // Level 2 shows this row as playing, and level 0 shows it idle or paused.
                    // Without a player, the indicator keeps whatever level the reused view last
                    // had.
                    if (item.id == null || playingItemId != item.id) {
                        holder.voicePlayIndicatorImageView!!.drawable.level = 0
                    } else if (it.isPlaying()) {
                        holder.voicePlayIndicatorImageView!!.drawable.level = 2
                    } else {
                        holder.voicePlayIndicatorImageView!!.drawable.level = 0
                    }
                }

                // The tag must be set so this view can pass the reuse check for the next voice
                // badge.
                convertView.tag = holder
            }
            R.layout.listitem_present_illust -> {
                val holder = IllustViewHolder(convertView!!)
                holder.titleTextView!!.text = item.name
                holder.illustImageView?.let {
                    it.loadWallpaperThumbnail(context, item.iconUri)
                }
                convertView.tag = holder
            }
            R.layout.listitem_present_url -> {
                val holder = UrlViewHolder(convertView!!)
                holder.titleTextView!!.text = item.name
                holder.urlIconImageView?.let {
                    it.loadImageWithPlaceholders(context, item.iconUri, R.drawable.loading_4_3, R.drawable.noimage_4_3)
                }
                holder.urlNameTextView!!.text = item.description
                holder.urlTitleNameTextView!!.text = item.title
                convertView.tag = holder
            }
            R.layout.listitem_present_ar -> {
                val holder = ArViewHolder(convertView!!)
                holder.titleTextView!!.text = item.name
                holder.thumbnailImageView?.let {
                    // The item URI is used as the thumbnail when no icon URI is set.
                    it.loadWallpaperThumbnail(context, item.iconUri ?: item.itemUri)
                }
                holder.endPeriodTextView?.let {
                    // The colour follows the badge's remaining time, and the text below follows
                    // its end period.
                    it.setTextColor(RealmItemFilters.endPeriodTextColor(appContext, item.getRemainingTime()))
                }
                holder.endPeriodTextView?.text = RealmItemFilters.endPeriodText(appContext, item.endPeriod)
            }
        }
        return convertView!!
    }

    /**
     * Base for row holders. A view tagged with a holder may be reused only for badges whose type
     * is in that holder's types.
     */
    internal abstract class BaseHolderType {
        companion object {
            private fun matchesType(badge: Badge?, type: Int): Boolean {
                return (badge != null
                        && badge.type != null
                        && (badge.type == type))
            }
        }

        /**
         * Returns false for a null badge or a null type, so such a badge never reuses a tagged
         * view.
         */
        fun matches(item: Badge?): Boolean {
            return types.any { matchesType(item, it) }
        }

        /**
         * Must hold the same type values that layoutResId maps to this holder's layout. Otherwise
         * views of that layout are reused for the wrong badges, or never reused at all.
         */
        protected abstract val types: IntArray
    }

    internal class VoiceViewHolder(view: View) : BaseHolderType() {
        @JvmField
        @BindView(R.id.titleTextView)
        var titleTextView: TextView? = null
        @JvmField
        @BindView(R.id.voiceIconImageView)
        var voiceIconImageView: ImageView? = null
        @JvmField
        @BindView(R.id.voicePlayIndicatorImageView)
        var voicePlayIndicatorImageView: ImageView? = null
        @JvmField
        @BindView(R.id.voiceScriptTextView)
        var voiceScriptTextView: TextView? = null
        @JvmField
        @BindView(R.id.voiceTitleTextView)
        var voiceTitleTextView: TextView? = null

        /**
         * Only type 1 selects the voice layout.
         */
        override val types: IntArray = intArrayOf(1)

        init {
            ButterKnife.bind(this, view)
        }
    }

    /**
     * Unbinder for VoiceViewHolder. It fills the fields with optional lookups, so a view missing
     * from the layout leaves its field null.
     */
    internal class VoiceViewHolder_ViewBinding : Unbinder {
        private var target: VoiceViewHolder? = null

        @UiThread
        constructor(target: VoiceViewHolder, source: View) {
            this.target = target

            target.titleTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.titleTextView, "field 'titleTextView'", TextView::class.java)
            target.voiceIconImageView = Utils.findOptionalViewAsType<ImageView>(source, R.id.voiceIconImageView, "field 'voiceIconImageView'", ImageView::class.java)
            target.voicePlayIndicatorImageView = Utils.findOptionalViewAsType<ImageView>(source, R.id.voicePlayIndicatorImageView, "field 'voicePlayIndicatorImageView'", ImageView::class.java)
            target.voiceScriptTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.voiceScriptTextView, "field 'voiceScriptTextView'", TextView::class.java)
            target.voiceTitleTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.voiceTitleTextView, "field 'voiceTitleTextView'", TextView::class.java)
        }

        override fun unbind() {
            // A second unbind throws, because the target is cleared on the first call.
            val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

            this.target = null

            target.titleTextView = null
            target.voiceIconImageView = null
            target.voicePlayIndicatorImageView = null
            target.voiceScriptTextView = null
            target.voiceTitleTextView = null
        }
    }

    internal class IllustViewHolder(view: View) : BaseHolderType() {
        @JvmField
        @BindView(R.id.illustImageView)
        var illustImageView: SquaredImageView? = null
        @JvmField
        @BindView(R.id.titleTextView)
        var titleTextView: TextView? = null

        override val types: IntArray = intArrayOf(2)

        init {
            ButterKnife.bind(this, view)
        }
    }

    internal class IllustViewHolder_ViewBinding : Unbinder {
        private var target: IllustViewHolder? = null

        @UiThread
        constructor(target: IllustViewHolder, source: View) {
            this.target = target

            target.titleTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.titleTextView, "field 'titleTextView'", TextView::class.java)
            target.illustImageView = Utils.findOptionalViewAsType<SquaredImageView>(source, R.id.illustImageView, "field 'illustImageView'", SquaredImageView::class.java)
        }

        override fun unbind() {
            val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

            this.target = null

            target.titleTextView = null
            target.illustImageView = null
        }
    }

    internal class ArViewHolder(view: View) : BaseHolderType() {
        @JvmField
        @BindView(R.id.endPeriodTextView)
        var endPeriodTextView: TextView? = null
        @JvmField
        @BindView(R.id.thumbnailImageView)
        var thumbnailImageView: SquaredImageView? = null
        @JvmField
        @BindView(R.id.titleTextView)
        var titleTextView: TextView? = null

        override val types: IntArray = intArrayOf(3)

        init {
            ButterKnife.bind(this, view)
        }
    }

    internal class ArViewHolder_ViewBinding : Unbinder {
        private var target: ArViewHolder? = null

        @UiThread
        constructor(target: ArViewHolder, source: View) {
            this.target = target

            target.titleTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.titleTextView, "field 'titleTextView'", TextView::class.java)
            target.thumbnailImageView = Utils.findOptionalViewAsType<SquaredImageView>(source, R.id.thumbnailImageView, "field 'thumbnailImageView'", SquaredImageView::class.java)
            target.endPeriodTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.endPeriodTextView, "field 'endPeriodTextView'", TextView::class.java)
        }

        override fun unbind() {
            val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

            this.target = null

            target.titleTextView = null
            target.thumbnailImageView = null
            target.endPeriodTextView = null
        }
    }

    internal class UrlViewHolder(view: View) : BaseHolderType() {
        @JvmField
        @BindView(R.id.titleTextView)
        var titleTextView: TextView? = null
        @JvmField
        @BindView(R.id.urlIconImageView)
        var urlIconImageView: ImageView? = null
        @JvmField
        @BindView(R.id.urlNameTextView)
        var urlNameTextView: TextView? = null
        @JvmField
        @BindView(R.id.urlTitleNameTextView)
        var urlTitleNameTextView: TextView? = null

        /**
         * Both 4 and 5 use the URL layout, so either type can reuse a URL row.
         */
        override val types: IntArray = intArrayOf(4, 5)

        init {
            ButterKnife.bind(this, view)
        }
    }

    internal class UrlViewHolder_ViewBinding : Unbinder {
        private var target: UrlViewHolder? = null

        @UiThread
        constructor(target: UrlViewHolder, source: View) {
            this.target = target

            target.titleTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.titleTextView, "field 'titleTextView'", TextView::class.java)
            target.urlIconImageView = Utils.findOptionalViewAsType<ImageView>(source, R.id.urlIconImageView, "field 'urlIconImageView'", ImageView::class.java)
            target.urlNameTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.urlNameTextView, "field 'urlNameTextView'", TextView::class.java)
            target.urlTitleNameTextView = Utils.findOptionalViewAsType<TextView>(source, R.id.urlTitleNameTextView, "field 'urlTitleNameTextView'", TextView::class.java)
        }

        override fun unbind() {
            val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

            this.target = null

            target.titleTextView = null
            target.urlIconImageView = null
            target.urlNameTextView = null
            target.urlTitleNameTextView = null
        }
    }
}
