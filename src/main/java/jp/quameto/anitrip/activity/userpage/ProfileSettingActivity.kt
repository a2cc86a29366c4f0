/*
 * Shows ProfileSettingFragment as the sole page of a ViewPager and guards leaving the screen. When
 * the fragment reports unsaved edits, back or the up button asks for confirmation before
 * finishing. The adapter creates the fragment lazily on the first getItem and keeps it.
 * onBackPressed finds the live instance through the FragmentManager, using the tag
 * FragmentPagerAdapter gives its pages.
 */
package jp.quameto.anitrip.activity.userpage

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.alert.AlertDialog2.AlertDialogBuilder
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.fragment.userpage.ProfileSettingFragment

@Suppress("DEPRECATION")
class ProfileSettingActivity : BaseActivity() {

    class ProfileSettingPagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager!!) {

        /**
         * Cached so repeated getItem calls for position 0 return one instance instead of a new
         * fragment each time.
         */
        private var fragment: ProfileSettingFragment? = null

        override fun getItem(position: Int): Fragment {
            if (fragment == null) {
                fragment = ProfileSettingFragment()
            }
            return fragment!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is never detached.
        }

        override fun getCount(): Int {
            return 1
        }
    }

    private var pagerAdapter: ProfileSettingPagerAdapter? = null

    private fun setupViewPager() {
        pagerAdapter = ProfileSettingPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pagerFragment).adapter = pagerAdapter
    }

    /**
     * Requires setupViewPager to have run, since pagerAdapter is dereferenced with !!;
     * getItemId(0) supplies the id part of the tag. If no fragment is found, or it has no edits,
     * the activity finishes at once without calling super.onBackPressed.
     */
    override fun onBackPressed() {
        // Tag under which FragmentPagerAdapter stores its page fragment
        val fragment = supportFragmentManager.findFragmentByTag(
            "android:switcher:" + R.id.pagerFragment + ":" + pagerAdapter!!.getItemId(0)
        ) as ProfileSettingFragment?
        if (fragment != null && fragment.isEdited) {
            val activity = this
            val alertDialog = AlertDialogBuilder(this)
                .setMessage(R.string.dialog_message_profilesetting_confirm)
                .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // The yes button closes the dialog and finishes the activity; cancel only
                    // closes the dialog and leaves the user on the screen.
                    activity.finish()
                })
                .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                .create()
            alertDialog.show()
        } else {
            finish()
        }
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
