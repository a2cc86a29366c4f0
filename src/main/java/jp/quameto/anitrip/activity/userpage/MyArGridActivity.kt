/*
 * Shows MyArsFragment as the sole page of a ViewPager and enables Up in the action bar. Unlike the
 * similar activities, the private adapter keeps the fragment in its own field rather than in the
 * activity. It creates the fragment in its constructor, hands it the activity's intent extras as
 * arguments, and getItem returns that instance for page 0.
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
import jp.quameto.anitrip.fragment.userpage.MyArsFragment

@Suppress("NAME_SHADOWING")
class MyArGridActivity : BaseActivity() {

    companion object


    private fun setupViewPager() {
        val fragmentManager = supportFragmentManager
        val pagerAdapter = MyArGridPagerAdapter(fragmentManager)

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

    private inner class MyArGridPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragment: Fragment

        /**
         * Extras are passed on unchanged; when the intent has none, the fragment's arguments stay
         * null.
         */
        init {
            fragment = MyArsFragment()
            (fragment as MyArsFragment).arguments = intent.extras
        }

        override fun getItem(position: Int): Fragment {
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is kept; its fragment is never removed
        }

        /**
         * A count of 1 keeps the pager to this single page.
         */
        override fun getCount(): Int {
            return 1
        }
    }


}
