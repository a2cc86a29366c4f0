/*
 * Shows MyPageTopFragment as the single page of a ViewPager, with Up enabled. onCreate first reads
 * the current user's id from ButaimeguriApplication into userId, and then calls setupViewPager.
 * The adapter's constructor creates the fragment, stores it in currentFragment, and gives it a
 * Bundle holding that id under "user_id". Because the id is read before the adapter is built,
 * reordering those two calls would leave the bundle empty.
 */
package jp.quameto.anitrip.activity.userpage

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.fragment.userpage.MyPageTopFragment

@Suppress("NAME_SHADOWING")
class MyPageTopActivity : BaseActivity() {

    companion object {

        private fun getUserId(self: MyPageTopActivity): Int? {
            return self.userId
        }

        private fun setFragment(self: MyPageTopActivity, fragment: MyPageTopFragment) {
            self.currentFragment = fragment
        }

        private fun getFragment(self: MyPageTopActivity): MyPageTopFragment? {
            return self.currentFragment
        }

    }

    private var currentFragment: MyPageTopFragment? = null
    /**
     * Null when there is no current user; in that case the fragment gets an empty bundle.
     */
    private var userId: Int? = null


    private fun setupViewPager() {
        val pagerAdapter = MyPageTopPagerAdapter(supportFragmentManager)

        val characterPager = findViewById<ViewPager>(R.id.pagerFragment)
        characterPager.adapter = pagerAdapter

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = ButaimeguriApplication.getCurrentUser()?.id

        setupViewPager()

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeButtonEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    inner class MyPageTopPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        init {
            setFragment(this@MyPageTopActivity, MyPageTopFragment())

            val args = Bundle()

            // For example, user id 42 gives the arguments {user_id=42}, while a null id leaves the
            // key out entirely.
            if (getUserId(this@MyPageTopActivity) != null) {
                args.putInt("user_id", getUserId(this@MyPageTopActivity)!!)
            }

            val fragment = getFragment(this@MyPageTopActivity)
            // The arguments are set right after creation, before the pager adds the fragment to
            // the fragment manager.
            fragment?.setArguments(args)
        }

        override fun getItem(position: Int): Fragment {
            // Asserts non-null, which the constructor guarantees by storing the fragment before
            // any page is requested.
            return getFragment(this@MyPageTopActivity)!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is kept; its fragment is never removed
        }

        override fun getCount(): Int {
            return 1
        }
    }


}
