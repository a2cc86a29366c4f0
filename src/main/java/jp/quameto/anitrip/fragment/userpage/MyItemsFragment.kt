/*
 * Shows a user's items in four sections: a voice list plus wallpaper, AR and ticket grids.
 * onCreateView binds the views, attaches a listener and adapter to each section, shows a progress
 * dialog that cannot be cancelled, and sends four "myitem" requests, each with limit=3. Each
 * section's callback fills its adapter or shows its empty-state text, then counts down a shared
 * latch through onLoadFinished. The dialog closes when all four requests finish or when any one
 * fails. The "more" buttons open full-list activities; the voice and wallpaper buttons first run a
 * second fetch through moreLoader. Voice rows are redrawn whenever the shared VoicePlayerViewModel
 * state changes.
 */
package jp.quameto.anitrip.fragment.userpage

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dialog.WallpaperViewerDialogFragment
import app.dialog2.ProgressDialogFragment
import app.dialog2.VoiceTextDialogFragment
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Badge
import app.player2.PlayerState
import app.player2.VoicePlayerViewModel
import app.user.AnalyticsEvents
import app.util.LanguageGroup
import app.util.ScreenUtils
import app.util3.EventValidator
import factory.LoaderFactory
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.android.volley.Request
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.SeichiNowCameraActivity
import jp.quameto.anitrip.activity.WebViewActivity
import jp.quameto.anitrip.activity.userpage.MyArGridActivity
import jp.quameto.anitrip.activity.userpage.MyTicketsActivity
import jp.quameto.anitrip.activity.userpage.MyVoicesActivity
import jp.quameto.anitrip.activity.userpage.MyWallpapersActivity
import jp.quameto.anitrip.adapter.MyArGridAdapter
import jp.quameto.anitrip.adapter.MyTicketAdapter
import jp.quameto.anitrip.adapter.MyVoiceAdapter
import jp.quameto.anitrip.adapter.MyWallpaperAdapter
import jp.quameto.anitrip.fragment.BaseFragment
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * My アイテムタブのUI
 */
class MyItemsFragment : BaseFragment() {
	/**
	 * The bound views stay null until ButterKnife.bind runs in onCreateView, and ButterKnife sets
	 * them back to null when onDestroyView calls unbind.
	 */
	@JvmField
	@BindView(R.id.voiceListView)
	var mVoiceListView: ListView? = null
	@JvmField
	@BindView(R.id.voiceNoItemTextView)
	var mVoiceNoItemTextView: TextView? = null
	@JvmField
	@BindView(R.id.voiceMoreButton)
	var mVoiceMoreButton: Button? = null
	@JvmField
	@BindView(R.id.wallpaperGridView)
	var mWallpaperGridView: GridView? = null
	@JvmField
	@BindView(R.id.wallpaperNoItemTextView)
	var mWallpaperNoItemTextView: TextView? = null
	@JvmField
	@BindView(R.id.wallpaperMoreButton)
	var mWallpaperMoreButton: Button? = null
	@JvmField
	@BindView(R.id.arGridView)
	var mArGridView: GridView? = null
	@JvmField
	@BindView(R.id.arNoItemTextView)
	var mArNoItemTextView: TextView? = null
	@JvmField
	@BindView(R.id.arMoreButton)
	var mArMoreButton: Button? = null
	@JvmField
	@BindView(R.id.ticketGridView)
	var mTicketGridView: GridView? = null
	@JvmField
	@BindView(R.id.ticketNoItemTextView)
	var mTicketNoItemTextView: TextView? = null
	@JvmField
	@BindView(R.id.ticketMoreButton)
	var mTicketMoreButton: Button? = null
	@JvmField
	@BindView(R.id.topScrollView)
	var mScrollView: ScrollView? = null
	private var unbinder: Unbinder? = null
	private var voiceAdapter: MyVoiceAdapter? = null
	private var wallpaperAdapter: MyWallpaperAdapter? = null
	private var arGridAdapter: MyArGridAdapter? = null
	private var ticketAdapter: MyTicketAdapter? = null
	private var progressDialog: ProgressDialogFragment? = null
	/**
	 * Created with a count of four in onCreateView. Nothing here ever waits on it; it only counts
	 * how many section requests have finished, and onLoadFinished dereferences it, so it must
	 * exist before any request is sent.
	 */
	private var loadLatch: CountDownLatch? = null
	/**
	 * Each section has its own helper so it can keep its own listener; moreLoader is shared by
	 * both "more" fetches.
	 */
	private val arLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
	private val ticketLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
	private val voiceLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
	private val wallpaperLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
	private val moreLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment. Runnables posted
	 * to it run later, after the callback that posted them returns.
	 */
	private val handler = Handler()
	/**
	 * On error, canceled=true is passed, which makes onLoadFinished close the dialog at once. On
	 * success, a null more button means the views are unbound, so the callback only counts down.
	 * Otherwise the adapter is cleared and refilled. For example, a "data" array with two entries
	 * gives two badges and a visible more button. A missing or empty array shows the empty-state
	 * text instead.
	 */
	private val arResponseListener: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
		override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
			onLoadFinished(true)
		}

		override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
			var badges: List<Badge>
			val data = response.optJSONArray("data")
			if (mArMoreButton == null) { onLoadFinished(false); return }
			arGridAdapter!!.clear()
			if (data != null && data.length() != 0) {
				badges = Badge.listFromJson(data)
				arGridAdapter!!.addAll(badges)
				mArMoreButton!!.visibility = View.VISIBLE
				mArNoItemTextView!!.visibility = View.GONE
			} else {
				mArMoreButton!!.visibility = View.GONE
				mArNoItemTextView!!.visibility = View.VISIBLE
			}
			refreshScrollTop()
			onLoadFinished(false)
		}
	}
	/**
	 * Handles the ticket section the same way as the AR callback.
	 */
	private val ticketResponseListener: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
		override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
			onLoadFinished(true)
		}

		override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
			var badges: List<Badge>
			val data = response.optJSONArray("data")
			if (mTicketMoreButton == null) { onLoadFinished(false); return }
			ticketAdapter!!.clear()
			if (data != null && data.length() != 0) {
				badges = Badge.listFromJson(data)
				ticketAdapter!!.addAll(badges)
				mTicketMoreButton!!.visibility = View.VISIBLE
				mTicketNoItemTextView!!.visibility = View.GONE
			} else {
				mTicketMoreButton!!.visibility = View.GONE
				mTicketNoItemTextView!!.visibility = View.VISIBLE
			}
			refreshScrollTop()
			onLoadFinished(false)
		}
	}
	/**
	 * Handles the voice section the same way as the AR callback.
	 */
	private val voiceResponseListener: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
		override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
			onLoadFinished(true)
		}

		override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
			var badges: List<Badge>
			val data = response.optJSONArray("data")
			if (mVoiceMoreButton == null) { onLoadFinished(false); return }
			voiceAdapter!!.clear()
			if (data != null && data.length() != 0) {
				badges = Badge.listFromJson(data)
				voiceAdapter!!.addAll(badges)
				mVoiceMoreButton!!.visibility = View.VISIBLE
				mVoiceNoItemTextView!!.visibility = View.GONE
			} else {
				mVoiceMoreButton!!.visibility = View.GONE
				mVoiceNoItemTextView!!.visibility = View.VISIBLE
			}
			refreshScrollTop()
			onLoadFinished(false)
		}
	}
	/**
	 * Handles the wallpaper section the same way as the AR callback.
	 */
	private val wallpaperResponseListener: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
		override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
			onLoadFinished(true)
		}

		override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
			var badges: List<Badge>
			val data = response.optJSONArray("data")
			if (mWallpaperMoreButton == null) { onLoadFinished(false); return }
			wallpaperAdapter!!.clear()
			if (data != null && data.length() != 0) {
				badges = Badge.listFromJson(data)
				wallpaperAdapter!!.addAll(badges)
				mWallpaperMoreButton!!.visibility = View.VISIBLE
				mWallpaperNoItemTextView!!.visibility = View.GONE
			} else {
				mWallpaperMoreButton!!.visibility = View.GONE
				mWallpaperNoItemTextView!!.visibility = View.VISIBLE
			}
			refreshScrollTop()
			onLoadFinished(false)
		}
	}
	/**
	 * Each click listener forwards to its section's handler, which looks up the clicked position
	 * in that section's adapter.
	 */
	private val arItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long -> onArItemClick(adapterView, view, i, l) }
	private val ticketItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long -> onTicketItemClick(adapterView, view, i, l) }
	private val voiceItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long -> onVoiceItemClick(adapterView, view, i, l) }
	private val wallpaperItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long -> onWallpaperItemClick(adapterView, view, i, l) }

	/**
	 * The view model is scoped to the activity, so any other holder that gets it from the same
	 * activity receives the same instance. NewInstanceFactory builds it with a no-argument
	 * constructor.
	 */
	private val viewModelLazy = lazy {
		ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory()).get(VoicePlayerViewModel::class.java)
	}

	/**
	 * Posting the scroll defers it until after the current callback has changed the adapter and
	 * visibilities.
	 */
	private fun refreshScrollTop() {
		handler.post { doScrollToTop() }
	}

	/**
	 * Observing with viewLifecycleOwner stops updates when the view is destroyed. That owner is
	 * only available after onCreateView, which is why this is called from onViewCreated.
	 */
	private fun observeViewModel() {
		viewModel.stateLive.observe(
			viewLifecycleOwner
		) { playerState: PlayerState? ->
			this.onViewModelEvent(
				playerState
			)
		}
	}

	/**
	 * The state value is ignored. Every player state change simply redraws the voice rows, which
	 * read their state through the view model handed to the adapter.
	 */
	private fun onViewModelEvent(playerStateEvent: PlayerState?) =
		voiceAdapter?.notifyDataSetChanged()

	@Synchronized
	private fun onLoadFinished(canceled: Boolean) {
		loadLatch!!.countDown()
		if (!canceled && loadLatch!!.count != 0L) return
		if (null != progressDialog) progressDialog!!.dismissAllowingStateLoss()
	}

	/**
	 * With a locale group of 1, this returns
	 * "type=3&lng_type=1&orders[key]=last_used_at&orders[sort]=DESC", which asks for the items
	 * sorted by last_used_at, newest first.
	 */
	private fun buildArQuery(): String {
		val langGroup: Int = LanguageGroup.getLocaleGroup().toInt()
		return "type=3&lng_type=$langGroup&orders[key]=last_used_at&orders[sort]=DESC"
	}

	private val viewModel: VoicePlayerViewModel
		get() = viewModelLazy.value

	/**
	 * The current time is taken in seconds since the epoch. An item outside its schedule is
	 * silently ignored. Otherwise the camera activity receives a one-element ArrayList under
	 * "key_my_ar_items".
	 */
	private fun onArItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
		val badge = arGridAdapter!!.getItem(i) as Badge
		val now = System.currentTimeMillis() / 1000
		if (!EventValidator.isWithinSchedule(badge, now)) return
		val intent = Intent()
		intent.setClassName(requireActivity().packageName, SeichiNowCameraActivity::class.java.name)
		val items = ArrayList<Badge>()
		items.add(badge)
		intent.putExtra("key_my_ar_items", items)
		requireActivity().startActivity(intent)
	}

	/**
	 * The schedule is checked with the same seconds-based time as AR items. The page-start
	 * analytics event is sent, and the page opened, only when the badge has both an id and an
	 * itemUri; otherwise the click does nothing.
	 */
	private fun onTicketItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
		val badge = ticketAdapter!!.getItem(i) as Badge
		val now = System.currentTimeMillis() / 1000
		if (!EventValidator.isWithinSchedule(badge, now)) return
		val id = badge.id
		val itemUri = badge.itemUri
		if (id != null && itemUri != null) {
			val source = AnalyticsEvents.EventSource.MyItems
			AnalyticsEvents.eventPageStart(
				id, source, false
			).send()
			WebViewActivity.open(requireActivity(), itemUri, source)
		}
	}

	/**
	 * A null adapter or a null item at this position makes the click do nothing. Otherwise the
	 * voice text dialog opens in the activity's fragment manager.
	 */
	private fun onVoiceItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
		if (null != voiceAdapter) {
			if (voiceAdapter!!.getItem(i) != null) {
				val badge = voiceAdapter!!.getItem(i) as Badge
				val fm = requireActivity().supportFragmentManager
				VoiceTextDialogFragment.showDialogForItem(badge, fm)
			}
		}
	}

	/**
	 * The cast to a nullable Badge lets a null item end the click without opening the viewer.
	 */
	private fun onWallpaperItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
		val item = wallpaperAdapter!!.getItem(i) as Badge? ?: return
		val dialog = WallpaperViewerDialogFragment::class.java
		showDialog(dialog, WallpaperViewerDialogFragment.createArguments(item), "")
	}

	/**
	 * The safe call covers a posted scroll that runs after the views have been unbound.
	 */
	private fun doScrollToTop() {
		mScrollView?.scrollY = 0
	}

	/**
	 * All four "more" buttons share this handler. It returns early if the fragment is no longer
	 * attached to an activity.
	 */
	@OnClick(
		R.id.voiceMoreButton,
		R.id.wallpaperMoreButton,
		R.id.arMoreButton,
		R.id.ticketMoreButton
	)
	/**
	 * The voice and wallpaper branches each set moreLoader's listener and then fetch. Their
	 * onError bodies are empty, so a failed fetch shows nothing. The AR and ticket branches open
	 * their activities directly, without a fetch.
	 */
	fun onClickMore(button: Button) {
		val activity = activity ?: return
		when (button.id) {
			R.id.voiceMoreButton -> {
				val langGroup: Int = LanguageGroup.getLocaleGroup().toInt()
				// The voice "more" list asks for up to 50 items.
				val params =
					"type=1&limit=50&lng_type=" + langGroup
				moreLoader.setListener(object : LoaderHelper.LoaderCallback {
					override fun onError(
						helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception
					) {
					}

					override fun onSuccess(
						helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject
					) {
						val data = response.optJSONArray("data")
						val badges = Badge.listFromJson(data)
						val intent = Intent()
						intent.setClassName(
							activity.packageName, MyVoicesActivity::class.java.name
						)
						intent.putExtra("ITEM_ARRAY", badges)
						startActivity(intent)
					}
				})
				// On success, the listener passes the parsed badges to MyVoicesActivity under
				// "ITEM_ARRAY".
				moreLoader.get("myitem", params)
			}

			R.id.wallpaperMoreButton -> {
				val langGroup: Int = LanguageGroup.getLocaleGroup().toInt()
				// The wallpaper "more" request sends no limit parameter.
				val params =
					"type=2&lng_type=" + langGroup
				moreLoader.setListener(object : LoaderHelper.LoaderCallback {
					override fun onSuccess(
						helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject
					) {
						val data = response.optJSONArray("data")
						val badges = Badge.listFromJson(data)
						val intent = Intent()
						intent.setClassName(
							activity.packageName, MyWallpapersActivity::class.java.name
						)
						intent.putExtra("ITEM_ARRAY", badges)
						startActivity(intent)
					}

					override fun onError(
						helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception
					) {
					}
				})
				// On success, the listener passes the parsed badges to MyWallpapersActivity under
				// "ITEM_ARRAY".
				moreLoader.get("myitem", params)
			}

			R.id.arMoreButton -> {
				val intent = Intent()
				intent.setClassName(activity.packageName, MyArGridActivity::class.java.name)
				activity.startActivity(intent)
			}

			R.id.ticketMoreButton -> {
				val intent = Intent()
				intent.setClassName(activity.packageName, MyTicketsActivity::class.java.name)
				activity.startActivity(intent)
			}
		}
	}

	/**
	 * Steps run in order: bind views, give moreLoader its callback helper, register the section
	 * listeners, attach adapters, show the dialog, create the latch, then send the requests. If no
	 * activity is attached, the view is returned right after binding, so none of the later setup
	 * happens.
	 */
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		// UI初期化
		val view = inflater.inflate(
			R.layout.fragment_myitemtop, container, false
		)
		unbinder = ButterKnife.bind(this, view)
		val activity = activity ?: return view

		// 更多もっと観るボタン用ロード
		val moreHelper = ActivityLoaderHelper(activity, TAG)
		// The callback helper is created from the activity and TAG.
		moreLoader.setCallback(moreHelper)

		// ロードを開始する前にコールバック登録必須
		arLoader.setListener(arResponseListener)
		ticketLoader.setListener(ticketResponseListener)
		voiceLoader.setListener(voiceResponseListener)
		wallpaperLoader.setListener(wallpaperResponseListener)

		// アダプタ
		arGridAdapter = MyArGridAdapter(
			activity,
			R.layout.griditem_my_ar,
			true
		)
		mArGridView!!.adapter = arGridAdapter
		mArGridView!!.onItemClickListener = arItemClickListener
		ticketAdapter = MyTicketAdapter(
			activity,
			R.layout.griditem_my_ticket,
			true
		)
		mTicketGridView!!.adapter = ticketAdapter
		mTicketGridView!!.onItemClickListener = ticketItemClickListener
		voiceAdapter = MyVoiceAdapter(
			activity,
			R.layout.listitem_voice
		)
		// The voice adapter gets the shared view model, which onViewModelEvent relies on when it
		// redraws rows.
		voiceAdapter!!.setPlayerViewModel(viewModel)
		mVoiceListView!!.adapter = voiceAdapter
		mVoiceListView!!.onItemClickListener = voiceItemClickListener
		wallpaperAdapter = MyWallpaperAdapter(
			activity,
			R.layout.griditem_present_illust
		)
		mWallpaperGridView!!.adapter = wallpaperAdapter
		mWallpaperGridView!!.onItemClickListener = wallpaperItemClickListener

		// ロード＆ダイアログ表示
		progressDialog =
			ProgressDialogFragment.newInstance(getString(R.string.textview_common_process_communication))
		// The dialog cannot be cancelled, so it stays up until onLoadFinished dismisses it.
		progressDialog!!.isCancelable = false
		progressDialog!!.show(requireFragmentManager(), "")
		// one count per section request below
		loadLatch = CountDownLatch(4)
		// Every section request asks for three items plus its type and the locale group; only the
		// AR request adds the sort order.
		val arParams = "limit=3&" + buildArQuery()
		val ticketParams =
			"limit=3&type=6&lng_type=" + LanguageGroup.getLocaleGroup()
				.toInt()
		val voiceParams =
			"limit=3&type=1&lng_type=" + LanguageGroup.getLocaleGroup()
				.toInt()
		val wallpaperParams =
			"limit=3&type=2&lng_type=" + LanguageGroup.getLocaleGroup()
				.toInt()
		// The requests are sent only after the latch exists, because each of their callbacks
		// counts it down.
		arLoader.get("myitem", arParams)
		ticketLoader.get("myitem", ticketParams)
		voiceLoader.get("myitem", voiceParams)
		wallpaperLoader.get("myitem", wallpaperParams)

		// Keeping the screen on here is paired with releaseScreenOn in onDestroy.
		ScreenUtils.keepScreenOn(this)
		return view
	}

	/**
	 * Cancels all five loaders, including any "more" fetch still in flight, before the screen-on
	 * flag is released.
	 */
	override fun onDestroy() {
		arLoader.cancelAll()
		ticketLoader.cancelAll()
		voiceLoader.cancelAll()
		wallpaperLoader.cancelAll()
		moreLoader.cancelAll()
		ScreenUtils.releaseScreenOn(this)
		super.onDestroy()
	}

	override fun onDestroyView() {
		// After unbind, the bound fields are null; this is the state the section callbacks detect
		// through their more-button null check.
		unbinder!!.unbind()
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Observation starts here because viewLifecycleOwner exists only once the view has been
		// created.
		observeViewModel()
	}

	companion object {
		/**
		 * TAG is the tag passed to ActivityLoaderHelper for moreLoader's callback.
		 */
		private val TAG = MyItemsFragment::class.java.simpleName
	}
}
