/*
 * Hosts MyWallpapersFragment as the one page of a ViewPager and shows an up button in the action
 * bar. Creating the adapter in setupViewPager runs its init. That init makes the fragment, gives
 * it the activity's intent extras as arguments, and keeps it in mCurrentFragment, the field
 * getItem returns.
 */
package jp.quameto.anitrip.activity.userpage

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.fragment.userpage.MyWallpapersFragment

@Suppress("DEPRECATION")
class MyWallpapersActivity : BaseActivity() {

    inner class WallpapersPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return mCurrentFragment!!
        }

        override fun getCount(): Int {
            return 1
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is never detached.
        }

        init {
            mCurrentFragment = MyWallpapersFragment()
            mCurrentFragment!!.arguments = intent.extras
        }
    }

    /**
     * Set only by the adapter's init. getItem dereferences it with !!, so it must be assigned
     * before the pager asks for a page.
     */
    private var mCurrentFragment: Fragment? = null

    private fun setupViewPager() {
        val userDiaryPagerAdapter = WallpapersPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pagerFragment).adapter = userDiaryPagerAdapter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewPager()
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }

    /**
     * The home (up) button behaves like back: onBackPressed runs, and the call still falls through
     * to the superclass afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
