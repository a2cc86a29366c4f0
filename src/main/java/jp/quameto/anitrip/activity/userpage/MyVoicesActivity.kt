/*
 * Shows MyVoicesFragment as the only page of a ViewPager, passes it this activity's intent extras
 * as arguments, and turns on the action bar's up button. onCreate builds the pager adapter. The
 * adapter's init creates the fragment and stores it in the activity's mCurrentFragment field, and
 * getItem hands back that same instance. Pressing the home button runs the normal back handling.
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
import jp.quameto.anitrip.fragment.userpage.MyVoicesFragment

@Suppress("DEPRECATION")
class MyVoicesActivity : BaseActivity() {

    /**
     * Declared inner so its init can read the activity's intent and write mCurrentFragment.
     * getItem relies on that init having run first, which constructing the adapter guarantees.
     */
    inner class VoicesPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        init {
            mCurrentFragment = MyVoicesFragment()
            mCurrentFragment!!.arguments = intent.extras
        }

        override fun getItem(position: Int): Fragment {
            return mCurrentFragment!!
        }

        override fun getCount(): Int {
            return 1
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is never detached.
        }
    }

    private var mCurrentFragment: Fragment? = null

    private fun setupViewPager() {
        val userDiaryPagerAdapter = VoicesPagerAdapter(supportFragmentManager)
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    companion object
}
