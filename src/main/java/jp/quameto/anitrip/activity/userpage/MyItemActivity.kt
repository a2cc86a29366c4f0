/*
 * Presents MyItemsFragment as the only page of a ViewPager, with Up enabled in the action bar.
 * setupViewPager, run from onCreate, builds the adapter. Its constructor creates the fragment and
 * stores it in currentFragment through the companion setter, and getItem returns it through the
 * getter. This activity passes no arguments to the fragment.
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
import jp.quameto.anitrip.fragment.userpage.MyItemsFragment

@Suppress("NAME_SHADOWING")
class MyItemActivity : BaseActivity() {

    companion object {


        private fun setFragment(self: MyItemActivity, fragment: Fragment) {
            self.currentFragment = fragment
        }

        private fun getFragment(self: MyItemActivity): Fragment? {
            return self.currentFragment
        }

    }

    /**
     * Null before setupViewPager runs; after that it holds whichever fragment the most recent
     * adapter created.
     */
    private var currentFragment: Fragment? = null


    private fun setupViewPager() {
        val fragmentManager = supportFragmentManager
        val pagerAdapter = MyItemPagerAdapter(fragmentManager)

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
            // Up acts as Back, and super's result is still returned.
            android.R.id.home ->
                onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    inner class MyItemPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        init {
            setFragment(this@MyItemActivity, MyItemsFragment())
        }

        override fun getItem(position: Int): Fragment {
            // The pager calls this only when the fragment manager has no fragment for page 0;
            // otherwise a restored fragment is reused instead.
            return getFragment(this@MyItemActivity)!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is kept; its fragment is never removed
        }

        override fun getCount(): Int {
            return 1
        }
    }


}
