/*
 * Shows MyTicketsFragment as the sole page of a ViewPager, with an Up button in the action bar.
 * The private adapter creates the fragment once in its constructor, gives it the activity's intent
 * extras as arguments, and keeps it in its own field, and getItem returns that instance. There is
 * no companion state; each adapter owns its fragment.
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
import jp.quameto.anitrip.fragment.userpage.MyTicketsFragment

@Suppress("NAME_SHADOWING")
class MyTicketsActivity : BaseActivity() {


    private fun setupViewPager() {
        val fragmentManager = supportFragmentManager
        val pagerAdapter = MyTicketsPagerAdapter(fragmentManager)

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

    private inner class MyTicketsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragment: Fragment

        /**
         * Extras are forwarded unchanged; with none, the arguments stay null.
         */
        init {
            fragment = MyTicketsFragment()
            (fragment as MyTicketsFragment).arguments = intent.extras
        }

        override fun getItem(position: Int): Fragment {
            // Returned only when the fragment manager has no fragment for page 0 yet.
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is kept; its fragment is never removed
        }

        override fun getCount(): Int {
            return 1
        }
    }


}
