/*
 * Shows one user's profile from a "user_id" extra, as built by createIntent. A missing extra or an
 * id of 0 closes the screen at once. With a valid id, onCreate binds views with ButterKnife,
 * requests the "user" resource through the loader helper and builds two ActionListFragment tabs
 * for that user. The loader callback parses the first element of the response's data array into a
 * UserProfile and fills the name, profile text, monthly and total points and the title; errors are
 * ignored. onDestroy cancels pending loads before unbinding views, and a point-detail button opens
 * a points dialog for the same id.
 */
package jp.quameto.anitrip.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.image.loadUserIcon
import factory.LoaderFactory
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.UserProfile
import app.ui.CheckInFragment
import app.user.AnalyticsEvents
import app.util.ToastUtils
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.android.volley.Request
import com.google.android.material.tabs.TabLayout
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.fragment.ActionListFragment
import jp.quameto.anitrip.fragment.dialog.PointListDialogFragment
import org.json.JSONObject

class ProfileActivity : BaseActivity() {

    @JvmField
    @BindView(R.id.toolbar)
    var mToolbar: Toolbar? = null

    @JvmField
    @BindView(R.id.userNameTextView)
    var mUserNameTextView: TextView? = null

    @JvmField
    @BindView(R.id.userProfileTextView)
    var mUserProfileTextView: TextView? = null

    @JvmField
    @BindView(R.id.userIconCircularImageView)
    var mUserIconImageView: ImageView? = null

    @JvmField
    @BindView(R.id.thisMonthPointTextView)
    var mThisMonthPointTextView: TextView? = null

    @JvmField
    @BindView(R.id.totalPointTextView)
    var mTotalPointTextView: TextView? = null

    @JvmField
    @BindView(R.id.tabLayout)
    var mTabLayout: TabLayout? = null

    @JvmField
    @BindView(R.id.viewPager)
    var mViewPager: ViewPager? = null
    private var unbinder: Unbinder? = null
    /**
     * Obtained at construction; onCreate attaches loadCallback to it before the first request.
     */
    private val loaderHelper: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private val loadCallback = object : LoaderHelper.LoaderCallback {

        // Reads only index 0 of the "data" array, so an empty array makes org.json throw a
        // JSONException here.
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val userInfo = UserProfile()
            val json = response.getJSONArray("data").getJSONObject(0)
            userInfo.readJson(json)
            bindUserInfo(userInfo)
        }

        // On failure the header views keep their layout defaults and no message is shown.
        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {

        }
    }

    /**
     * ユーザID
     */
    private var userId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile)
        unbinder = ButterKnife.bind(this)
        setSupportActionBar(mToolbar)

        // A launch without extras finishes before any listener, request or tab is set up.
        val extras = intent.extras
        if (extras == null) {
            finish()
            return
        }
        // 0 is both the default for a missing key and a rejected id, so an absent user_id and an
        // explicit 0 both finish the activity.
        userId = extras.getInt("user_id", 0)

        if (userId == 0) {
            userId = null
            finish()
            return
        }

        // The listener is attached before loadUserData so the response reaches loadCallback.
        loaderHelper.setListener(loadCallback)
        loadUserData()
        setupViewPager()
        setupActionBar()
    }

    override fun onDestroy() {
        loaderHelper.cancelAll()
        // unbinder is assigned in onCreate before either early finish, so the !! also holds when
        // the activity closed right away.
        unbinder!!.unbind()
        super.onDestroy()
    }

    /**
     * ActionBar initialize.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation behaves like back. The call still falls through, so the returned value is
        // whatever super returns.
        if (item.itemId == android.R.id.home) {
            // home (up) selected.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Holds fragments and titles in two parallel lists that addFragment keeps the same length; a
     * position indexes both. The FragmentManager passed in must be non-null.
     */
    private class TabAdapter(manager: FragmentManager?) : FragmentStatePagerAdapter(manager!!) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        /**
         * Used by the tab reselect listener to reach a page's fragment by tab position.
         */
        fun getFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    private fun setupViewPager() {
        val adapter = TabAdapter(supportFragmentManager)
        // The second argument, 2 for the photo tab and 4 for the diary tab, is passed through
        // unchanged. Each tab's title is also given to its fragment.
        adapter.addFragment(ActionListFragment.newInstance(userId!!,
                2,
                getString(R.string.tab_user_page_photo)),
                getString(R.string.tab_user_page_photo))
        adapter.addFragment(ActionListFragment.newInstance(userId!!,
                4,
                getString(R.string.tab_top_group_diary)),
                getString(R.string.tab_top_group_diary))

        // With only two pages, a limit of 2 keeps both fragments alive, so neither is rebuilt when
        // switching tabs.
        mViewPager!!.offscreenPageLimit = 2
        mViewPager!!.adapter = adapter
        // Tab labels come from the adapter's getPageTitle.
        mTabLayout!!.setupWithViewPager(mViewPager)
        // scrollToTop()のためのリスナ
        mTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            // Reselecting a tab scrolls it to the top only when its fragment is a CheckInFragment.
            override fun onTabReselected(tab: TabLayout.Tab) {
                val fragment = adapter.getFragment(tab.position)
                if (fragment is CheckInFragment) {
                    fragment.scrollToTop()
                }
            }
        })
    }

    /**
     * Load user data.
     */
    private fun loadUserData() {
        // For userId 42 the request parameters are "id=42".
        val paramString = "id=$userId"
        loaderHelper.get("user", paramString)
    }

    private fun bindUserInfo(userInfo: UserProfile) {
        // Only the icon view is treated as optional here; the text views use !!.
        if (null != mUserIconImageView) {
            mUserIconImageView!!.loadUserIcon(this, userInfo.imageSmallUri)
        }

        mUserNameTextView!!.text = userInfo.name

        // A null or empty profile shows the no-profile string instead. The same variable is then
        // reused for the formatted point texts.
        var tmpProfile: CharSequence? = userInfo.profile
        mUserProfileTextView!!.text = if (tmpProfile == null || tmpProfile.length <= 0)
            getString(R.string.textview_no_user_profile)
        else
            tmpProfile

        // A null point count is formatted as 0L. For example, meguriPoint 150 fills the this-month
        // template with 150.
        tmpProfile = String.format(
                getString(R.string.meguri_point_this_month_textview),
                userInfo.meguriPoint?: 0L)
        mThisMonthPointTextView!!.text = tmpProfile

        tmpProfile = String.format(
                getString(R.string.meguri_point_total_textview),
                userInfo.totalMeguriPoint?: 0L)
        mTotalPointTextView!!.text = tmpProfile

        // Set action bar title.
        title = userInfo.name
    }

    @OnClick(R.id.pointDetailButton)
    fun onClickPointDetail() {
        // userId is null only when onCreate finished early, in which case a toast appears instead
        // of the dialog.
        if (userId != null) {
            // isSelf is true when the shown user is the logged-in user. With no current user the
            // comparison is false.
            val isSelf = userId!! == ButaimeguriApplication.getCurrentUser()?.id
            AnalyticsEvents.tapUserPointDetail(userId!!, isSelf).send()
            showDialog(PointListDialogFragment::class.java, PointListDialogFragment.createArguments(userId!!), "UserPageActivity")
        } else {
            ToastUtils.showShortToast(this, R.string.toast_common_error)
        }
    }

    companion object {

        /**
         * Create intent.
         *
         * @param context Context instance
         * @return Intent instance
         */
        fun createIntent(context: Context, userId: Int): Intent {
            // Stores the id under "user_id", the key onCreate reads. Passing 0 yields an activity
            // that finishes at once.
            val intent = Intent()
            intent.setClass(context, ProfileActivity::class.java)
            intent.putExtra("user_id", userId)
            return intent
        }
    }
}
