/*
 * Binds Badge items into list rows and reuses recycled row views through a ViewHolder kept in each
 * view's tag, whose views ButterKnife binds once when the row is inflated. Each row shows the
 * badge's icon thumbnail, description and title. Once a player view model has been set, the play
 * indicator drawable's level marks whether this row's badge is the player's current item and is
 * playing. Rows drawn before setPlayerViewModel is called keep whatever indicator level they
 * already had.
 */
package jp.quameto.anitrip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import app.image.loadWallpaperThumbnail
import app.model.Badge
import app.player2.VoicePlayerViewModel

import butterknife.BindView
import butterknife.ButterKnife

import jp.quameto.anitrip.R

class MyVoiceAdapter(context: Context, private val layoutResource: Int) : ArrayAdapter<Badge>(context, layoutResource) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var playerViewModel: VoicePlayerViewModel? = null

    /**
     * Passing null makes getView skip the play indicator entirely, so recycled rows keep their
     * last level.
     */
    fun setPlayerViewModel(playerViewModel: VoicePlayerViewModel?) {
        this.playerViewModel = playerViewModel
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            view = inflater.inflate(layoutResource, parent, false)
            holder = ViewHolder(view)
            view.setTag(holder)
        } else {
            view = convertView
            // The cast relies on every convertView having been inflated by this adapter, which is
            // where its tag was set.
            holder = view.getTag() as ViewHolder
        }

        val voice: Badge? = getItem(position)

        holder.position = (position)

        holder.voiceIconImageView?.loadWallpaperThumbnail(context, voice?.iconUri)

        holder.voiceScriptTextView?.text = voice?.description
        holder.voiceTitleTextView?.text = voice?.title

        playerViewModel?.let {
            // A missing current item or id counts as id 0
            val voiceId = voice?.id
            // A badge with a null id always gets level 0. For example, badge id 5 with current
            // item id 5 gets level 2 while playing and level 0 while paused, and any other current
            // id gives 0.
            if (voiceId != null && (it.itemLive.value?.id ?: 0) == voiceId) {
                if (it.isPlaying) {
                    holder.voicePlayIndicatorImageView?.drawable?.setLevel(2)
                } else {
                    holder.voicePlayIndicatorImageView?.drawable?.setLevel(0)
                }
            } else {
                holder.voicePlayIndicatorImageView?.drawable?.setLevel(0)
            }
        }

        return view
    }

    class ViewHolder(view: View) {
        var position: Int = 0

        @JvmField
        @BindView(R.id.voiceIconImageView)
        var voiceIconImageView: ImageView? = null

        @JvmField
        @BindView(R.id.voicePlayIndicatorImageView)
        var voicePlayIndicatorImageView:ImageView?=null

        @JvmField
        @BindView(R.id.voiceScriptTextView)
        var voiceScriptTextView: TextView? = null

        @JvmField
        @BindView(R.id.voiceTitleTextView)
        var voiceTitleTextView: TextView? = null

        init {
            ButterKnife.bind(this, view)
        }

    }

}
