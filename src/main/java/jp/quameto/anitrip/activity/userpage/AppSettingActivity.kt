/*
 * Shows AppSettingFragment as the only page of a ViewPager and enables the action bar's Up button.
 * setupViewPager, called from onCreate, creates the adapter. The adapter's constructor builds the
 * fragment and stores it in currentFragment through the companion helpers, and getItem returns
 * that stored instance when the pager asks for page 0. Pressing Up is handled like Back.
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
import jp.quameto.anitrip.fragment.userpage.AppSettingFragment

@Suppress("NAME_SHADOWING")
class AppSettingActivity : BaseActivity() {

    companion object {


        private fun setFragment(self: AppSettingActivity, fragment: Fragment) {
            self.currentFragment = fragment
        }

        private fun getFragment(self: AppSettingActivity): Fragment? {
            return self.currentFragment
        }

    }

    /**
     * Null until the adapter is constructed; getItem asserts that it is non-null.
     */
    private var currentFragment: Fragment? = null


    private fun setupViewPager() {
        val pagerAdapter = AppSettingPagerAdapter(supportFragmentManager)

        val characterPager = findViewById<ViewPager>(R.id.pagerFragment)
        characterPager.adapter = pagerAdapter

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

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

    inner class AppSettingPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        init {
            // The pager only calls getItem when the fragment manager holds no fragment for this
            // page. After recreation, the restored fragment is reused, and the new instance stored
            // here is not shown.
            setFragment(this@AppSettingActivity, AppSettingFragment())
        }

        override fun getItem(position: Int): Fragment {
            return getFragment(this@AppSettingActivity)!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is kept; its fragment is never removed
        }

        override fun getCount(): Int {
            return 1
        }
    }


}
