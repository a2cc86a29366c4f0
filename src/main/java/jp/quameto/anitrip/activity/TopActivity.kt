/*
 * Runs the app's main screen: a two-page tab pager (a top feed and a title list) inside a
 * navigation drawer that is spliced into the window's decor view and opened from the toolbar
 * toggle. All API calls go through one LoaderHelper, whose single listener is a ResponseRouter
 * that hands each response to the callback registered for the request's path segment. On resume
 * the screen refreshes the drawer's user info, the news badge and the diary count. It then moves
 * through a chain of startup dialogs (top tutorial, EULA, information, coin expiry notice) through
 * showNextDialog, which starts at most one step per call. Dialog callbacks and handler message 1,
 * sent once EULA or information data arrive, call showNextDialog again.
 */
package jp.quameto.anitrip.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Message
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import butterknife.BindView
import butterknife.ButterKnife

import com.android.volley.Request
import com.google.android.material.tabs.TabLayout

import app.alert.AlertDialog2
import app.model.ArDetail
import app.coin.CoinExpiryChecker
import app.coin.CoinRepository
import app.coin.IabTransactionDataStore
import app.coin.ui2.ExpirationDateDialog
import app.dialog.MessageDialogs
import app.dialog2.EulaDialogFragment
import app.dialog2.InformationDialogFragment
import app.dialog2.ListenerDialogFragment
import app.dialog2.TutorialDialog
import app.download.model.DownloadTaskInfo
import factory.LoaderFactory
import app.handler.WeakActivityHandler
import app.image.loadUserIcon
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.NewsItem
import app.model.UserProfile
import app.permission.TitleListFragment
import app.player2.CoinViewModel
import app.ui.CheckInFragment
import app.ui.Invalidatable
import app.user.AnalyticsEvents
import app.user.UserInfoManager
import app.util.LanguageGroup
import app.util3.InvalidationListener
import app.util3.RealmItemFilters

import jp.quameto.anitrip.AppConstants
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.shop.ItemShopActivity
import jp.quameto.anitrip.activity.userpage.AboutAppActivity
import jp.quameto.anitrip.activity.userpage.AccountSettingTopActivity
import jp.quameto.anitrip.activity.userpage.AppSettingActivity
import jp.quameto.anitrip.activity.userpage.DebugPreferenceActivity
import jp.quameto.anitrip.activity.userpage.MyItemActivity
import jp.quameto.anitrip.activity.userpage.MyPageTopActivity
import jp.quameto.anitrip.activity.userpage.RelatedServiceListActivity
import jp.quameto.anitrip.backend.DatabaseException
import jp.quameto.anitrip.entity.serializable.UserCoin
import jp.quameto.anitrip.fragment.BaseFragment
import jp.quameto.anitrip.fragment.TopFragment

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.IShowcaseListener

import org.json.JSONObject

import java.net.URI
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * The tutorial, EULA and information dialogs report back through onPageChanged and onAllAccepted,
 * keyed by the request code each one was shown with (30288 top tutorial, 30289 EULA, 30290
 * information, 30291 diary tutorial).
 */
class TopActivity : TopBaseActivity(), MessageDialogs.NoContentsItem, ListenerDialogFragment.DialogEventListener {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that; later code dereferences it with
     * !!, so it must not be touched earlier.
     */
    @BindView(R.id.topToolbar)
    @JvmField
    var mToolbar: Toolbar? = null

    @BindView(R.id.tabLayout)
    @JvmField
    var mTabLayout: TabLayout? = null

    /**
     * Its adapter is the SectionsPagerAdapter, and its id is part of the fragment tag that
     * getFragmentAt rebuilds.
     */
    @BindView(R.id.pagerFragment)
    @JvmField
    var mViewPager: ViewPager? = null
    /**
     * Set only by setupDrawer during onCreate; readable from outside, but only this class replaces
     * it.
     */
    var drawerLayout: DrawerLayout? = null
        private set
    /**
     * Created in setupToolbarAndDrawer. onConfigurationChanged, onOptionsItemSelected and
     * onPostCreate dereference it with !!, so they rely on onCreate having run first.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var drawerIconView: ImageView? = null
    private var userNameView: TextView? = null
    /**
     * Set in onCreateOptionsMenu; newsCountCallback drops its response while this is still null.
     */
    private var newsActionView: View? = null
    private val userIdOverride: Int? = null
    /**
     * The view is the TabLayout's first child, passed in by onCreate. Raising the selected tab's
     * view and flattening the unselected one keeps exactly one tab lifted; any other view type is
     * left alone.
     */
    private class TabSelectionListener(private val view: View?, private val elevation: Int, private val activity: TopActivity) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            if (view is LinearLayout) {
                val child = view.getChildAt(tab.position)
                child.elevation = elevation.toFloat()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            if (view is LinearLayout) {
                val child = view.getChildAt(tab.position)
                child.elevation = 0f
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // Tapping the selected tab again scrolls the page to the top when it is a CheckInFragment.
            val fragment = activity.getFragmentAt(tab.position)
            // getFragmentAt returns null for a page whose fragment has not been added yet, so the
            // type check also covers that case.
            if (fragment is CheckInFragment) {
                (fragment as CheckInFragment).scrollToTop()
            }
        }
    }

    /**
     * Moves the activity's inflated content out of the decor view and into the drawer's content
     * container, then adds the drawer itself to the decor view, so the drawer covers the whole
     * window, toolbar included. The content must be removed before it is added elsewhere, because
     * a view with a parent cannot be added to a second one. The base onCreate must already have
     * set the layout, or child 0 is not the content.
     */
    private fun setupDrawer() {
        val inflater = LayoutInflater.from(this)
        // Inflated without a parent because it is attached to the decor view only at the end of
        // this method.
        val drawerLayout = inflater.inflate(R.layout.drawer_top, null) as DrawerLayout
        this.drawerLayout = drawerLayout
        drawerIconView = drawerLayout.findViewById<View>(R.id.drawerIconImageView) as ImageView
        userNameView = drawerLayout.findViewById<View>(R.id.drawerUserNameTextView) as TextView

        // ドロワー部分の開始位置をステータスバーの高さ分下にずらしています
        val window = window
        val decorView = window.decorView as ViewGroup
        val content = decorView.getChildAt(0)
        decorView.removeView(content)
        val drawerContent = drawerLayout.findViewById<View>(R.id.drawer_content) as LinearLayout
        // Index 0 places the screen content ahead of whatever else drawer_content holds.
        drawerContent.addView(content, 0)
        drawerLayout.findViewById<View>(R.id.left_drawer).setPadding(0, statusBarHeight, 0, 0)
        val debugVersion = drawerLayout.findViewById<View>(R.id.drawerDebugVersion) as TextView
        // The connection label appears only for non-production servers: staging gets a fixed text,
        // any other server shows its host.
        if (ButaimeguriApplication.getApiServer() != AppConstants.ApiServer.Prod) {
            debugVersion.visibility = View.VISIBLE
            if (ButaimeguriApplication.getApiServer() == AppConstants.ApiServer.Stage) {
                debugVersion.text = "接続先:ステージングサーバ"
            } else {
                debugVersion.text = "接続先:" + ButaimeguriApplication.getApiServer().apiHost
            }
        }
        if (ButaimeguriApplication.isDebugMode() && "release" != "stakeholder") {
            drawerLayout.findViewById<Button>(R.id.debugMenuButton).visibility = View.VISIBLE
        }
        decorView.addView(drawerLayout)
    }

    /**
     * Looks up the platform's status bar height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and the height is then 0 so the drawer gets no extra padding.
     */
    private val statusBarHeight: Int
        private get() {
            var result = 0
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * Called from onPostCreate, after onCreate has set the toolbar as the support action bar, and
     * shows the menu icon in place of the up arrow.
     */
    private fun setupHomeButton() {
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setHomeButtonEnabled(true)
            supportActionBar.setHomeAsUpIndicator(R.drawable.btn_menu)
        }
    }

    /**
     * One listener for every drawer entry. Each id picks either a ready intent (profile, help
     * page) or a target class, and the class becomes a plain explicit intent. Every click ends by
     * closing the drawer, even for an id that matches nothing.
     */
    private val menuClickListener = View.OnClickListener { v ->
        if (v == null) {
            return@OnClickListener
        }
        val id = v.id
        var clazz: Class<*>? = null
        var intent: Intent? = null
        when (id) {
            R.id.drawerUserIconLayout -> {
                val userId = ButaimeguriApplication.getCurrentUser().id
                // A user without an id gets no profile screen, but the icon-tap analytics event is
                // still sent.
                intent = if (userId == null) {
                    null
                } else {
                    ProfileActivity.createIntent(this@TopActivity, userId.toInt())
                }
                AnalyticsEvents.tapUserIcon(AnalyticsEvents.EventSource.SideMenu, null).send()
            }

            R.id.drawerUserTopButton -> clazz = MyPageTopActivity::class.java

            R.id.drawerDiaryButton -> clazz = jp.quameto.anitrip.activity.DiaryEditorActivity::class.java

            R.id.drawerMyItemButton -> clazz = MyItemActivity::class.java

            R.id.drawerBillingButton -> {
                clazz = ItemShopActivity::class.java
                AnalyticsEvents.iapTopStart(AnalyticsEvents.EventSource.SideMenu, null).send()
            }

            R.id.drawerAccountSettingsButton -> clazz = AccountSettingTopActivity::class.java

            R.id.drawerAppSettingsButton -> clazz = AppSettingActivity::class.java

            R.id.drawerRelatedServiceButton -> clazz = RelatedServiceListActivity::class.java

            R.id.drawerAboutAppButton -> clazz = AboutAppActivity::class.java

            R.id.drawerHelpButton -> intent = WebViewActivity.createIntent(this@TopActivity, ButaimeguriApplication.getBaseApiUrl() + "help.html")

            R.id.debugMenuButton -> clazz = DebugPreferenceActivity::class.java
        }
        // A ready intent takes precedence; a class is only wrapped when no intent was built.
        if (clazz != null && intent == null) {
            intent = Intent(this@TopActivity, clazz)
        }
        // Account settings is the only screen started for a result; onActivityResult reloads
        // everything when it answers with result code 5 under request code 30292.
        if (clazz == AccountSettingTopActivity::class.java && intent != null) {
            startActivityForResult(intent, 30292)
        } else if (intent != null) {
            startActivity(intent)
        }
        drawerLayout!!.closeDrawers()
    }

    /**
     * Must run after setupDrawer, since it dereferences drawerLayout and the icon view found
     * there. The icon is first drawn from the locally held user and is replaced once fetchUser's
     * response arrives.
     */
    private fun setupToolbarAndDrawer() {
        val user = ButaimeguriApplication.getCurrentUser()
        // A missing current user passes a null uri to loadUserIcon.
        val drawerIconUri = user?.imageSmallUri
        if (drawerIconView != null) {
            drawerIconView!!.loadUserIcon(this, drawerIconUri)
        }
        // Besides syncing the hamburger icon, opening the drawer triggers the one-time showcase on
        // the user icon.
        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                showDrawerShowcase()
            }
        }
        val toggle: ActionBarDrawerToggle = drawerToggle!!
        drawerLayout!!.addDrawerListener(toggle)
        val userIconLayout = drawerLayout!!.findViewById<View>(R.id.drawerUserIconLayout)
        userIconLayout.setOnClickListener(menuClickListener)
        val userTopButton = drawerLayout!!.findViewById<View>(R.id.drawerUserTopButton)
        userTopButton.setOnClickListener(menuClickListener)
        val diaryButton = drawerLayout!!.findViewById<View>(R.id.drawerDiaryButton)
        diaryButton.setOnClickListener(menuClickListener)
        val myItemButton = drawerLayout!!.findViewById<View>(R.id.drawerMyItemButton)
        myItemButton.setOnClickListener(menuClickListener)
        val accountSettingButton = drawerLayout!!.findViewById<View>(R.id.drawerAccountSettingsButton)
        accountSettingButton.setOnClickListener(menuClickListener)
        val billingButton = drawerLayout!!.findViewById<View>(R.id.drawerBillingButton)
        billingButton.setOnClickListener(menuClickListener)
        val appSettingButton = drawerLayout!!.findViewById<View>(R.id.drawerAppSettingsButton)
        appSettingButton.setOnClickListener(menuClickListener)
        val relatedServiceButton = drawerLayout!!.findViewById<View>(R.id.drawerRelatedServiceButton)
        relatedServiceButton.setOnClickListener(menuClickListener)
        val aboutAppButton = drawerLayout!!.findViewById<View>(R.id.drawerAboutAppButton)
        aboutAppButton.setOnClickListener(menuClickListener)
        val helpButton = drawerLayout!!.findViewById<View>(R.id.drawerHelpButton)
        helpButton.setOnClickListener(menuClickListener)
        val debugMenuButton = drawerLayout!!.findViewById<View>(R.id.debugMenuButton)
        debugMenuButton.setOnClickListener(menuClickListener)
    }

    /**
     * userIdOverride is a val initialised to null, so this is always null.
     */
    override val globalMenuTagId: Int?
        get() = userIdOverride

    override fun getFragmentAt(position: Int): BaseFragment? {
        val fragmentManager = supportFragmentManager
        // This is the tag FragmentPagerAdapter gives its fragments, with the ViewPager id and the
        // item id, which by default is the position. It is null while no fragment with that tag
        // has been added yet.
        val tag = "android:switcher:" + mViewPager!!.id + ":" + pagerAdapter.getItemId(position)
        // The cast throws if the tagged fragment is not a BaseFragment.
        return fragmentManager.findFragmentByTag(tag) as BaseFragment?
    }

    /**
     * Reloads the visible page if it was last refreshed more than 60 seconds ago; 60_000_000_000
     * is in System.nanoTime units. A stamp of 0 means never refreshed. For example, a stamp taken
     * at 10 s and a call at 75 s gives 65 s, so the page reloads and is stamped again. Page 0 also
     * requires that the adapter has built at least one fragment, and it reaches its TopFragment
     * through getItem's cache. Page 1 looks the fragment up by tag and skips anything that is not
     * a TitleListFragment.
     */
    override fun refreshIfStale() {
        val pageNum = mViewPager!!.currentItem
        if (pageNum == 0 && fragmentsByPosition!!.size() != 0) {
            if (lastTopRefresh == 0L || 60_000_000_000L < System.nanoTime() - lastTopRefresh) {
                (pagerAdapter.getItem(pageNum) as TopFragment).invalidate()
                lastTopRefresh = System.nanoTime()
            }
        } else if (pageNum == 1) {
            if (lastCategoryRefresh == 0L || 60_000_000_000L < System.nanoTime() - lastCategoryRefresh) {
                (getFragmentAt(pageNum) as? TitleListFragment)?.invalidate()
                lastCategoryRefresh = System.nanoTime()
            }
        }
    }

    /**
     * An empty list does nothing. Each task becomes an ArDetail marked selected, and all of them
     * are inserted in one batch. use closes the store on success and on exception; only a
     * DatabaseException is turned into an error dialog.
     */
    override fun onItemsLoaded(taskInfoList: List<DownloadTaskInfo>) {
        if (taskInfoList.isEmpty()) {
            return
        }
        try {
            getDownloadStoreFactory().create(applicationContext).use { downloadStore ->
                val arDetails = ArrayList<ArDetail>()
                for (taskInfo in taskInfoList) {
                    val arDetail = ArDetail(taskInfo)
                    arDetail.setSelected(true)
                    arDetails.add(arDetail)
                }
                downloadStore.insertItems(arDetails.toTypedArray())
            }
        } catch (e: DatabaseException) {
            showErrorDialog(R.string.dialog_network_error_title, R.string.message_ar_get_error, R.string.button_common_close)
        }
    }

    /**
     * For the EULA and information dialogs, the pages the user has moved past are dropped from the
     * front of the list. For example, with pageNum 2 the first two items go. Clearing
     * currentDialog lets a later onResume reshow only the remaining items. pageNum must not exceed
     * the list size, or removeAt(0) fails on an empty list.
     */
    override fun onPageChanged(requestCode: Int, pageNum: Int) {
        when (requestCode) {
            30288 -> {
            }
            30289 -> {
                currentDialog = null
                for (i in 0 until pageNum) {
                    eulaItems!!.removeAt(0)
                }
            }
            30290 -> {
                currentDialog = null
                for (i in 0 until pageNum) {
                    informationItems!!.removeAt(0)
                }
            }
            // 30291 is the diary tutorial; like the top tutorial, paging needs no bookkeeping.
            30291 -> {
            }
            else -> {
                // Every request code this activity shows a dialog with is listed above; anything
                // else is a programming error.
                throw UnsupportedOperationException("unknown request-code " + requestCode + ".")
            }
        }
    }

    /**
     * After the top tutorial, EULA or information dialog is fully accepted, the chain continues
     * with showNextDialog. The EULA and information lists are emptied rather than nulled, so the
     * fetch*IfMissing checks do not request them again and the show* checks find nothing to show.
     * The diary tutorial ends by opening the drawer instead of continuing the chain.
     */
    override fun onAllAccepted(requestCode: Int) {
        when (requestCode) {
            30288 -> {
                currentDialog = null
                showNextDialog()
            }
            30289 -> {
                eulaItems!!.clear()
                currentDialog = null
                showNextDialog()
            }
            30290 -> {
                informationItems!!.clear()
                currentDialog = null
                showNextDialog()
            }
            30291 -> {
                currentDialog = null
                drawerLayout!!.openDrawer(Gravity.START)
            }
            else -> {
                throw UnsupportedOperationException("unknown request-code " + requestCode + ".")
            }
        }
    }

    /**
     * Does nothing until onCreate has created the adapter. Only fragments already added (found by
     * tag) are invalidated. Both refresh stamps are reset so refreshIfStale waits another 60
     * seconds, and the item fetch restarts, which again ends in the expiration check dialog.
     */
    override fun invalidate() {
        val adapter = pagerAdapter ?: return
        val size = adapter.count
        for (i in 0 until size) {
            val fragment = getFragmentAt(i)
            if (fragment is Invalidatable) {
                (fragment as Invalidatable).invalidate()
            }
        }
        lastTopRefresh = System.nanoTime()
        lastCategoryRefresh = System.nanoTime()
        startFetch(null, itemFetchCallback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 30292 && resultCode == 5) {
            invalidate()
        }
    }

    /**
     * Back first closes an open drawer. Otherwise the application is marked initialised and the
     * activity finishes with RESULT_OK.
     */
    override fun onBackPressed() {
        if (drawerLayout!!.isDrawerOpen(drawerLayout!!.findViewById<View>(R.id.left_drawer))) {
            drawerLayout!!.closeDrawers()
        } else {
            // アプリを終了させる
            setResult(Activity.RESULT_OK)
            (getApplication() as ButaimeguriApplication).setInitialized(true)
            finish()
        }
    }

    /**
     * The toggle must see configuration changes to keep its icon in step with the drawer.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        val toggle = drawerToggle!!
        toggle.onConfigurationChanged(config)
    }

    // A change such as a favourite made on another screen reloads the pages on the next resume.
    private val invalidationListener = InvalidationListener(this)

    /**
     * The order matters: the router is set on the shared loader before any fetch, ButterKnife
     * binds the views before the toolbar and pager use them, and setupDrawer must precede
     * setupToolbarAndDrawer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.setLayoutId(R.layout.activity_top)
        super.onCreate(savedInstanceState)
        invalidationListener.register()
        // The attached handler reacts to message 1, which the EULA and information callbacks send,
        // by calling showNextDialog.
        WeakActivityHandler.attach(this, savedInstanceState, ActivityHandler())
        val router = ResponseRouter()
        router.registerHandler("news.counts", newsCountCallback)
        router.registerHandler("user", userResponseCallback)
        router.registerHandler("eula", eulaCallback)
        router.registerHandler("information", informationCallback)
        router.registerHandler("action.counts", diaryCountCallback)
        // After this line every response from defaultLoaderHelper reaches the router.
        defaultLoaderHelper.setListener(router)
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)
        // Constructing the adapter also replaces fragmentsByPosition with an empty cache.
        pagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        mViewPager!!.adapter = pagerAdapter
        mTabLayout!!.setupWithViewPager(mViewPager)
        // The TabLayout's first child holds the tab views. The first tab is given its elevation
        // directly because it starts out selected, which matches what the listener does on later
        // selections.
        val child = mTabLayout!!.getChildAt(0)
        val tabLayoutElevationPixel = resources.getDimensionPixelSize(R.dimen.tab_elevation)
        mTabLayout!!.addOnTabSelectedListener(TabSelectionListener(child, tabLayoutElevationPixel, this))
        mViewPager!!.setCurrentItem(0)
        if (child is LinearLayout) {
            child.getChildAt(0).elevation = tabLayoutElevationPixel.toFloat()
        }

        // ドロワーのセットアップ
        setupDrawer()
        // ツールバーとドロワーをセットアップ
        setupToolbarAndDrawer()
        // When this fetch succeeds or is cancelled, itemFetchCallback shows the expiration check
        // dialog.
        startFetch(null, itemFetchCallback)
        UserInfoManager.getInstance().identifyUser()

        // 購入状態の同期
        val transactionStore = IabTransactionDataStore(this)
        // Purchases left open in the transaction store are retried.
        CoinRepository.startRetryUnclosedPurchases(transactionStore)

        // Only the first coin entry is checked. Its near-expiration date is kept only when
        // CoinExpiryChecker says it needs an update, and showExpirationNotice shows it later at
        // the end of the dialog chain.
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(CoinViewModel::class.java)
        viewModel!!.userCoin.observe(this) { resource ->
            if (resource != null && resource.data != null) {
                val userCoins = resource.data
                if (userCoins != null && !userCoins.isEmpty()) {
                    // The entry is cast to UserCoin; a null date ends this observation early.
                    val dateText = (userCoins[0] as UserCoin).parseNearExpiration() ?: return@observe
                    val checker = CoinExpiryChecker(this@TopActivity, Date())
                    if (checker.needsUpdate(dateText)) {
                        expirationDate = dateText
                    }
                }
            }
        }
        viewModel!!.fetchCoinHistory()
    }

    /**
     * The news count is fetched again here because newsCountCallback ignores responses that arrive
     * before this action view exists, which can happen for the fetch started in onResume. Tapping
     * the view opens NewsActivity.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_top, menu)
        val newsItem = menu.findItem(R.id.action_news)
        if (newsItem != null) {
            newsActionView = newsItem.actionView
            if (newsActionView != null) {
                newsActionView!!.setOnClickListener {
                    val intent = Intent()
                    intent.setClassName(packageName, NewsActivity::class.java.name)
                    startActivity(intent)
                }
            }
            fetchNewsCounts()
        }
        return true
    }

    /**
     * The drawer toggle gets the first chance at the home button; other items fall through to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val toggle = drawerToggle!!
        return if (toggle.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Cancels every request the shared loader still has pending before the activity pauses.
     */
    public override fun onPause() {
        stopLoading()
        super.onPause()
    }

    /**
     * syncState runs after state restore so the toggle icon matches whether the drawer was left
     * open.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupHomeButton()
        val toggle = drawerToggle!!
        toggle.syncState()
    }

    /**
     * Routed here under "news.counts". A missing "counts" field counts as 0. For example, 3 shows
     * "3", while 0 hides the badge with INVISIBLE, which keeps its space in the layout.
     */
    private val newsCountCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.ActivityLoaderCallback<TopActivity>(this) {
        override fun onSuccess(loader: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val activity = getActivity() ?: return
            if (activity.newsActionView == null) {
                return
            }
            val data = response.getJSONObject("data")
            val counts = data.optInt("counts", 0)
            val newsView = activity.newsActionView!!
            val countText = newsView.findViewById<TextView>(R.id.newsCountTextView) ?: return
            countText.text = String.format(Locale.getDefault(), "%d", counts)
            countText.visibility = if (counts <= 0) View.INVISIBLE else View.VISIBLE
        }

        // A failed count request leaves the badge as it was.
        override fun onError(loader: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {}
    }
    /**
     * Routed here under "user". It expects "data" to be an array with at least one entry and reads
     * the first one into a UserProfile to refresh the drawer's icon and name.
     */
    private val userResponseCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(loader: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val user = UserProfile()
            val data = response.getJSONArray("data")
            val item = data.getJSONObject(0)
            user.readJson(item)
            val drawerUserIcon = drawerIcon
            if (drawerUserIcon != null) {
                drawerUserIcon.loadUserIcon(this@TopActivity, user.imageSmallUri)
            }
            val drawerUserName = this@TopActivity.drawerUserName
            // The name view is found in setupDrawer, which onCreate always runs before any fetch.
            drawerUserName!!.text = user.name
        }

        override fun onError(loader: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {}
    }

    val drawerIcon: ImageView?
        get() = drawerIconView

    val drawerUserName: TextView?
        get() = userNameView

    /**
     * Order: pending invalidations are applied first, then user, news and diary counts are
     * fetched, then the diary tutorial may take the screen. When the app comes back to the
     * foreground with no dialog up, both lists are reset to null so the chain fetches the EULA and
     * information again. The chain resumes only if no dialog is showing, including one the diary
     * tutorial just opened.
     */
    public override fun onResume() {
        super.onResume()
        invalidationListener.invalidateIfDirty()
        fetchUser()
        fetchNewsCounts()
        fetchActionCounts()
        showFirstTutorial()
        if (ButaimeguriApplication.getLifecycleState() == ButaimeguriApplication.LifecycleState.RETURNED_TO_FOREGROUND && currentDialog == null) {
            eulaItems = null
            informationItems = null
        }
        if (currentDialog == null) {
            showNextDialog()
        }
    }

    /**
     * Unregistered here to pair with the register call in onCreate.
     */
    override fun onDestroy() {
        invalidationListener.unregister()
        super.onDestroy()
    }

    /**
     * APIリクエストを停止します。
     */
    fun stopLoading() {
        defaultLoaderHelper.cancelAll()
    }

    /**
     * Shared by every fetch on this screen; its single listener is the router set in onCreate.
     */
    private val defaultLoaderHelper: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * ユーザー情報を取得します。
     */
    private fun fetchUser() {
        // パラメーター
        val id = ButaimeguriApplication.getCurrentUser().id
        val params = "id=$id"

        // リクエストを送ります
        defaultLoaderHelper.get("user", params)
    }

    /**
     * 未読ニュースの数を取得します。
     */
    private fun fetchNewsCounts() {
        val params = StringBuilder()
        params.append("device=").append(16)
        params.append("&already_read=0")
        params.append("&lng_type=").append(LanguageGroup.getLocaleGroup().toInt())
        params.append("&").append(LanguageGroup.buildQueryString())
        // The response comes back through the router to newsCountCallback.
        defaultLoaderHelper.get("news.counts", params.toString())
    }

    /**
     * 日記の件数を取得します。
     */
    private fun fetchActionCounts() {
        // The response comes back through the router to diaryCountCallback.
        val params = "User_id=" + ButaimeguriApplication.getCurrentUser().id + "&diary_check=0&type=259&lng_type=" + LanguageGroup.getLocaleGroup().toInt()
        defaultLoaderHelper.get("action.counts", params)
    }

    // 件数をドロワーの日記ボタンに表示する
    private val diaryCountCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.ActivityLoaderCallback<TopActivity>(this) {
        private fun updateDiaryCount(count: Int) {
            if (this@TopActivity.drawerLayout == null) {
                return
            }
            val drawer = this@TopActivity.drawerLayout!!
            val countText = drawer.findViewById<TextView>(R.id.drawerDiaryCountTextView) ?: return
            countText.text = count.toString()
            countText.visibility = if (count > 0) View.VISIBLE else View.GONE
        }

        override fun onError(loader: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
            updateDiaryCount(0)
        }

        override fun onSuccess(loader: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val counts = response.getJSONObject("data").optInt("counts", 0)
            ButaimeguriApplication.setDiaryCount(counts)
            updateDiaryCount(counts)
        }
    }

    /**
     * 利用規約を取得します。
     */
    private fun fetchEula() {
        val params = StringBuilder()
        params.append("device=").append(16)
        params.append("&lng_type=").append(LanguageGroup.getLocaleGroup().toInt())
        params.append("&").append(LanguageGroup.buildQueryString())
        defaultLoaderHelper.get("eula", params.toString())
    }

    // データはJSONArray
    private val eulaCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.ActivityLoaderCallback<TopActivity>(this) {
        override fun onSuccess(loader: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val activity = getActivity() ?: return
            val data = response.getJSONArray("data")
            activity.eulaItems = ArrayList<NewsItem>()
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                val newsItem = NewsItem()
                newsItem.parseJson(item)

                // すでに同意済みのものや、同意文以外はスキップ
                if ((newsItem.checked == null || newsItem.checked == 0.toByte())
                        && newsItem.type == 8.toByte()) {
                    activity.eulaItems!!.add(newsItem)
                }
            }
            // The chain resumes through the handler's message 1 rather than by calling
            // showNextDialog directly.
            WeakActivityHandler.sendMessage(getActivity(), 1)
        }

        // On failure eulaItems stays null, so the chain halts until the next showNextDialog call
        // requests it again.
        override fun onError(loader: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {}
    }
    /**
     * Success and cancellation both lead to the expiration check; only a failure shows the save
     * error.
     */
    private val itemFetchCallback: ItemFetchBaseActivity.FetchCallback = object : ItemFetchBaseActivity.FetchCallback {
        override fun onSuccess() {
            showExpirationCheckDialog()
        }

        override fun onCancelled() {
            showExpirationCheckDialog()
        }

        override fun onError(cause: Exception) {
            showErrorDialog(R.string.dialog_network_error_title, R.string.message_ar_save_error, R.string.button_common_close)
        }
    }

    /**
     * お知らせを取得します。
     */
    private fun fetchInformation() {
        // fetchInformationIfMissing calls this only while the list is null, so the else branch is
        // reached only from other callers.
        if (informationItems == null) {
            val params = StringBuilder()
            params.append("device=").append(16)
            params.append("&already_read=0")
            params.append("&lng_type=").append(LanguageGroup.getLocaleGroup().toInt())
            params.append("&").append(LanguageGroup.buildQueryString())
            defaultLoaderHelper.get("information", params.toString())
        } else {
            showNextDialog()
        }
    }

    // データはJSONArray
    private val informationCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.ActivityLoaderCallback<TopActivity>(this) {
        // Routed here under "information". Entries already read (checked non-null and non-zero)
        // are skipped, and only types 16 and 32 are kept. For example, a (type 32, checked null)
        // entry is kept, while (type 16, checked 1) is not.
        override fun onSuccess(loader: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val activity = getActivity() ?: return
            val data = response.getJSONArray("data")
            activity.informationItems = ArrayList<NewsItem>()
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                val newsItem = NewsItem()
                newsItem.parseJson(item)

                if (newsItem.checked != null && newsItem.checked != 0.toByte()) {
                    continue
                }
                val type = newsItem.type
                if (type == 16.toByte() || type == 32.toByte()) {
                    activity.informationItems!!.add(newsItem)
                }
            }
            WeakActivityHandler.sendMessage(getActivity(), 1)
        }

        override fun onError(loader: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {}
    }

    /**
     * true means a request has been sent and the chain must wait for its callback.
     */
    private fun fetchEulaIfMissing(): Boolean {
        if (eulaItems == null) {
            fetchEula()
            return true
        }
        return false
    }

    private fun fetchInformationIfMissing(): Boolean {
        if (informationItems == null) {
            fetchInformation()
            return true
        }
        return false
    }

    /**
     * ポップアップするダイアログを表示します。
     */
    private fun showNextDialog() {
        // Each step returns true when it has started something, and the chain then stops until
        // that finishes. For example, on a first launch the top tutorial shows. Its onAllAccepted
        // calls back here, the EULA is fetched, its response sends message 1, and this runs again
        // to show any pending EULA items, then information, then the expiry notice.
        if (showTopTutorial()) return
        if (fetchEulaIfMissing()) return
        if (showEulaDialog()) return
        if (fetchInformationIfMissing()) return
        if (showInformationDialog()) return
        showExpirationNotice()
    }

    /**
     * The button only closes the dialog.
     */
    private fun showErrorDialog(@StringRes title: Int, @StringRes message: Int, @StringRes button: Int) {
        AlertDialog2.AlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button) { _: DialogInterface, _: Int -> }
                .create()
                .show()
    }

    /**
     * The diary tutorial shows only once the setting already_flag_action_post is true and the
     * first_flag_diary_edit_top flag is still unset. It cannot be cancelled. It returns whether a
     * dialog was actually shown.
     */
    private fun showFirstTutorial(): Boolean {
        if (!ButaimeguriApplication.getSettingBoolean("already_flag_action_post", false)) {
            return false
        }
        if (ButaimeguriApplication.getFirstFlag("first_flag_diary_edit_top")) {
            return false
        }
        if (!canShowDialog()) return false
        val tutorials = ArrayList<TutorialDialog.TutorialSet>()
        tutorials.add(TutorialDialog.TutorialSet(R.drawable.img_tutorial_04_01, getString(R.string.tutorial_04_01)))
        tutorials.add(TutorialDialog.TutorialSet(R.drawable.img_tutorial_04_03, getString(R.string.tutorial_04_02)))
        val args = TutorialDialog.makeArgs(tutorials, "first_flag_diary_edit_top")
        currentDialog = showDialogForResult(TutorialDialog::class.java, args, 30291, "")
        currentDialog?.isCancelable = false
        return currentDialog != null
    }

    /**
     * Shows the four-page top tutorial until the first_flag_top flag is set. It cannot be
     * cancelled, and it returns whether it was shown so showNextDialog can stop.
     */
    private fun showTopTutorial(): Boolean {
        if (ButaimeguriApplication.getFirstFlag("first_flag_top")) {
            return false
        }
        if (!canShowDialog()) return false
        val tutorials = ArrayList<TutorialDialog.TutorialSet>()
        tutorials.add(TutorialDialog.TutorialSet(R.drawable.img_tutorial_01_01, getString(R.string.tutorial_01_01)))
        tutorials.add(TutorialDialog.TutorialSet(R.drawable.img_tutorial_01_02, getString(R.string.tutorial_01_02)))
        tutorials.add(TutorialDialog.TutorialSet(R.drawable.img_tutorial_01_03, getString(R.string.tutorial_01_03)))
        tutorials.add(TutorialDialog.TutorialSet(R.drawable.img_tutorial_01_04, getString(R.string.tutorial_01_04)))
        val args = TutorialDialog.makeArgs(tutorials, "first_flag_top")
        currentDialog = showDialogForResult(TutorialDialog::class.java, args, 30288, "")
        currentDialog?.isCancelable = false
        return currentDialog != null
    }

    /**
     * The tag check prevents a second copy, since invalidate restarts the fetch and both success
     * and cancellation lead here. Stored items go through the expiration filter, and the dialog
     * appears only if some remain.
     */
    private fun showExpirationCheckDialog() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentByTag("ExpirationDialogFragment") != null) {
            return
        }
        try {
            getDownloadStoreFactory().create(applicationContext).use { downloadStore ->
                val messageItems = RealmItemFilters.filterExpirationRealmItems(downloadStore.loadAll().items)
                if (!messageItems.isEmpty()) {
                    val args = MessageDialogs.makeArgs(messageItems)
                    val df = showDialog(MessageDialogs::class.java, args, "ExpirationDialogFragment")
                    df?.isCancelable = false
                }
            }
        } catch (e: DatabaseException) {
            showErrorDialog(R.string.dialog_network_error_title, R.string.message_ar_get_error, R.string.button_common_close)
        }
    }

    /**
     * A null list means the EULA was never fetched and an empty one means nothing is pending; both
     * return false.
     */
    private fun showEulaDialog(): Boolean {
        if (eulaItems == null || eulaItems!!.isEmpty()) {
            return false
        }
        if (!canShowDialog()) return false
        val args = EulaDialogFragment.createArguments(eulaItems!!)
        currentDialog = showDialogForResult(EulaDialogFragment::class.java, args, 30289, "")
        currentDialog?.isCancelable = false
        return currentDialog != null
    }

    /**
     * The date is saved through the checker before showing. This dialog is not stored in
     * currentDialog, so the chain never waits on it.
     */
    private fun showExpirationNotice(): Boolean {
        if (expirationDate == null) {
            return false
        }
        val checker = CoinExpiryChecker(this, Date())
        checker.saveExpirationDate(expirationDate!!)
        ExpirationDateDialog.show(this, expirationDate!!)
        // Shown once; the next chain or resume does not bring it back.
        expirationDate = null
        return true
    }

    /**
     * Same rules as showEulaDialog, applied to the information list with request code 30290.
     */
    private fun showInformationDialog(): Boolean {
        if (informationItems == null || informationItems!!.isEmpty()) {
            return false
        }
        if (!canShowDialog()) return false
        val args = InformationDialogFragment.createArguments(informationItems!!)
        currentDialog = showDialogForResult(InformationDialogFragment::class.java, args, 30290, "")
        currentDialog?.isCancelable = false
        return currentDialog != null
    }

    /**
     * The flag is saved when the showcase is displayed, not when it is dismissed, so once shown it
     * does not return even if the user never touches it.
     */
    private fun showDrawerShowcase() {
        if (ButaimeguriApplication.getFirstFlag("first_flag_drawer")) {
            return
        }
        MaterialShowcaseView.Builder(this).renderOverNavigationBar()
                .setTarget(findViewById(R.id.drawerUserIconLayout))
                .withRectangleShape().setDismissOnTouch(true)
                .setContentText(R.string.coach_mark_user_page_drawer)
                .setMaskColour(resources.getColor(R.color.translucent_black_30))
                .setListener(object : IShowcaseListener {
                    override fun onShowcaseDismissed(materialShowcaseView: MaterialShowcaseView) {}
                    override fun onShowcaseDisplayed(materialShowcaseView: MaterialShowcaseView) {
                        ButaimeguriApplication.saveFirstFlag("first_flag_drawer", true)
                    }
                })
                .show()
    }

    private var viewModel: CoinViewModel? = null
    /**
     * Non-null while a chain dialog is open; the dialog callbacks clear it, and onResume only
     * advances the chain while it is null.
     */
    private var currentDialog: ListenerDialogFragment? = null
    /**
     * null means not fetched yet, and an empty list means nothing is left to show; the chain
     * treats the two differently.
     */
    private var eulaItems: ArrayList<NewsItem>? = null
    private var informationItems: ArrayList<NewsItem>? = null
    /**
     * System.nanoTime stamps of the last page refresh; 0 means the page has not been built or
     * refreshed yet.
     */
    private var lastTopRefresh: Long = 0
    private var lastCategoryRefresh: Long = 0
    /**
     * Filled by SectionsPagerAdapter.getItem; refreshIfStale reads its size to see whether any
     * page exists yet.
     */
    private var fragmentsByPosition: SparseArray<Fragment>? = null
    private var expirationDate: Date? = null

    /**
     * Dispatches each loader response to the callback registered for the request's route key. The
     * map is read and written under a lock, and the callback runs outside it. Responses with no
     * key or no registered callback are dropped.
     */
    private class ResponseRouter : LoaderHelper.LoaderCallback {
        private val handlers: MutableMap<String, LoaderHelper.LoaderCallback?> = HashMap()

        fun registerHandler(apiName: String, callback: LoaderHelper.LoaderCallback?) {
            synchronized(handlers) { handlers.put(apiName, callback) }
        }

        override fun onSuccess(loader: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val apiName = getRouteKey(request) ?: return
            val callback: LoaderHelper.LoaderCallback?
            synchronized(handlers) { callback = handlers[apiName] }
            callback?.onSuccess(loader, request, response)
        }

        override fun onError(loader: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
            val key = getRouteKey(request) ?: return
            val callback: LoaderHelper.LoaderCallback?
            synchronized(handlers) { callback = handlers[key] }
            callback?.onError(loader, request, error)
        }

        /**
         * Only URLs under the base API URL have a key. The path is split on "/" and the third
         * element is the key. For example, a path "/v1/news.counts" splits into "", "v1",
         * "news.counts", giving "news.counts"; a path with fewer than three parts gives null.
         */
        protected fun getRouteKey(request: Request<JSONObject>?): String? {
            if (request == null) {
                return null
            }
            val url = request.url
            val apiUrl = ButaimeguriApplication.getBaseApiUrl()
            if (!url.startsWith(apiUrl)) {
                return null
            }
            val uri = URI.create(url)
            val uriPath = uri.path
            val split = Regex("/").split(uriPath, 0).toTypedArray()
            return if (split.size < 3) {
                null
            } else split[2]
        }
    }

    /**
     * Caches each page's fragment in fragmentsByPosition so getItem returns the same instance
     * every time. Creating a page also stamps its refresh time.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
        override fun getItem(pageNum: Int): Fragment {
            var fragment = fragmentsByPosition!![pageNum]
            if (fragment == null) {
                fragment = when (pageNum) {
                    0 -> {
                        lastTopRefresh = System.nanoTime()
                        TopFragment()
                    }

                    1 -> {
                        lastCategoryRefresh = System.nanoTime()
                        TitleListFragment()
                    }
                    else -> throw IllegalArgumentException("invalid fragment position")
                }
            }
            // The put runs even on a cache hit, which simply stores the same instance again.
            fragmentsByPosition!!.put(pageNum, fragment)
            return fragment
        }

        override fun getCount(): Int {
            // Show 2 total pages.
            return 2
        }

        /**
         * The empty body skips FragmentPagerAdapter's own destroyItem, so pages stay attached when
         * they scroll out of range.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val l = Locale.getDefault()
            return when (position) {
                // Titles are uppercased with the default locale.
                0 -> getString(R.string.tab_top_top).uppercase(l)
                1 -> getString(R.string.tab_top_category).uppercase(l)
                else -> null
            }
        }

        /**
         * Each new adapter starts with an empty fragment cache.
         */
        init {
            fragmentsByPosition = SparseArray()
        }
    }

    /**
     * Ignores messages once the activity is gone or when what is not 1.
     */
    class ActivityHandler : WeakActivityHandler() {
        override fun handleActivityMessage(msg: Message) {
            val activity = getActivity()
            if (activity is TopActivity && msg.what == 1) {
                activity.showNextDialog()
            }
        }
    }

    companion object
}
