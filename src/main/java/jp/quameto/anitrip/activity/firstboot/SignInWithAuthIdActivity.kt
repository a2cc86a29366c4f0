/*
 * Hosts a single SignInWithAuthIdFragment inside a one-page ViewPager and adds an Up button to the
 * action bar. During onCreate, setupViewPager builds the adapter. The adapter's constructor
 * creates the fragment and stores it in currentFragment through the companion helpers, and getItem
 * later hands that same instance to the pager. Intent extras are then copied onto the stored
 * fragment as its arguments. For that reason setupViewPager has to run first, or the non-null
 * assertion below fails.
 */
package jp.quameto.anitrip.activity.firstboot

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.fragment.firstboot.SignInWithAuthIdFragment

@Suppress("NAME_SHADOWING")
class SignInWithAuthIdActivity : BaseActivity() {

    companion object {

        private val TAG = SignInWithAuthIdActivity::class.java.name

        private fun setFragment(self: SignInWithAuthIdActivity, fragment: Fragment) {
            self.currentFragment = fragment
        }

        private fun getFragment(self: SignInWithAuthIdActivity): Fragment? {
            return self.currentFragment
        }

    }

    /**
     * Null until the pager adapter is constructed; after that it is read by getItem and by
     * onCreate.
     */
    private var currentFragment: Fragment? = null


    private fun setupViewPager() {
        val pagerAdapter = CharacterPagerAdapter(supportFragmentManager)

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

        val extras = intent.extras
        // This relies on currentFragment having been set by the adapter built just above. When the
        // intent has no extras, the fragment keeps no arguments.
        if (extras != null) getFragment(this)!!.setArguments(extras)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up in the action bar behaves like Back, and the result of super is still returned.
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        super.onResume()
    }

    inner class CharacterPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        init {
            setFragment(this@SignInWithAuthIdActivity, SignInWithAuthIdFragment())
        }

        override fun getItem(position: Int): Fragment {
            return getFragment(this@SignInWithAuthIdActivity)!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is kept; its fragment is never removed
        }

        /**
         * With only one page, the pager cannot be swiped to another screen.
         */
        override fun getCount(): Int {
            return 1
        }
    }


}
