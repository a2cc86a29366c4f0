/*
 * Hosts DebugPreferenceFragment as the single page of a ViewPager, with an Up button in the action
 * bar. onCreate calls setupViewPager, which wraps the support fragment manager in the adapter. The
 * adapter's constructor creates the fragment and saves it in currentFragment through the
 * companion's setter, and getItem reads it back through the getter. Up from the options menu goes
 * through onBackPressed.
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
import jp.quameto.anitrip.fragment.DebugPreferenceFragment

@Suppress("NAME_SHADOWING")
class DebugPreferenceActivity : BaseActivity() {

    companion object {


        private fun setFragment(self: DebugPreferenceActivity, fragment: Fragment) {
            self.currentFragment = fragment
        }

        private fun getFragment(self: DebugPreferenceActivity): Fragment? {
            return self.currentFragment
        }

    }

    /**
     * Written only by the companion setter, from the adapter constructor, and read by getItem.
     */
    private var currentFragment: Fragment? = null


    private fun setupViewPager() {
        val fragmentManager = supportFragmentManager
        val pagerAdapter = DebugPreferencePagerAdapter(fragmentManager)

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
            // Home triggers onBackPressed, and then the item is still passed to super, whose
            // result is returned.
            android.R.id.home ->
                onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    inner class DebugPreferencePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        init {
            setFragment(this@DebugPreferenceActivity, DebugPreferenceFragment())
        }

        override fun getItem(position: Int): Fragment {
            // The non-null assertion holds because the constructor above always stores a fragment
            // before the pager can request a page.
            return getFragment(this@DebugPreferenceActivity)!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is kept; its fragment is never removed
        }

        override fun getCount(): Int {
            return 1
        }
    }


}
