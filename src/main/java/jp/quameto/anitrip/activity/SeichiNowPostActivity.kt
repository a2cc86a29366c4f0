/*
 * Hosts a one-page pager showing SeichiNowPostFragment, which gets the launching intent's extras
 * as its arguments. onCreate reads the item ID, the spot ID and the first AR item and title IDs
 * from those extras, and it shows a first-run tutorial. Leaving by back, Up or close sends an
 * analytics event built from those IDs. When the fragment reports completion through
 * onPostCompleted, a fetch starts from the store's maximum ID. The screen then finishes through
 * finishWithResult, either after a one-second progress dialog or when the error dialog's close
 * button is pressed.
 */
package jp.quameto.anitrip.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import app.download.DownloadStoreFactory

import app.dialog2.ProgressDialogFragment
import app.dialog2.TutorialDialog

import app.user.AnalyticsEvents

import app.alert.AlertDialog2

import java.util.Collections

import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.backend.DatabaseException
import jp.quameto.anitrip.fragment.BaseActionPostFragment
import jp.quameto.anitrip.fragment.SeichiNowPostFragment

class SeichiNowPostActivity : ItemFetchBaseActivity(), BaseActionPostFragment.IActionPostCompletionListener {
    val viewCache = mutableMapOf<Int, View>()

    private var fragment: androidx.fragment.app.Fragment? = null
    private var extras: Bundle? = null
    private var itemId: Int? = null
    private var arItemId: Long? = null
    private var arTitleId: Long? = null
    private var spotId: Int = 0
    private var progressDialog2: ProgressDialogFragment? = null

    /**
     * Single-page adapter whose init creates the fragment and hands it the activity's extras, so
     * extras must be set before the adapter is built; onCreate reads them before calling
     * setupPager. getItem returns that same instance every time.
     */
    inner class PostPagerAdapter constructor(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {

        init {
            fragment = SeichiNowPostFragment()
            fragment?.arguments = extras
        }

        override fun getCount(): Int {
            return 1
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return fragment!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The single page is kept and never destroyed.
        }
    }

    /**
     * The store is open only long enough to read maxId, and use closes it after the block even if
     * startFetch throws. Success and cancellation both go to the progress dialog. A fetch error,
     * or a DatabaseException thrown inside the try, shows the save-error dialog instead.
     */
    override fun onPostCompleted(actionId: Int) {
        try {
            getDownloadStoreFactory().create(applicationContext).use { store ->
                val maxId = store.maxId

                startFetch(maxId, object : ItemFetchBaseActivity.FetchCallback {
                    override fun onError(e: Exception) {
                        showSaveError(actionId)
                    }

                    override fun onSuccess() {
                        showProgressDialog(actionId)
                    }

                    override fun onCancelled() {
                        showProgressDialog(actionId)
                    }
                })
            }
        } catch (e: DatabaseException) {
            showSaveError(actionId)
        }

    }

    private fun showProgressDialog(actionId: Int) {
        val message = getString(R.string.textview_common_process_communication)
        this.progressDialog2 = ProgressDialogFragment.newInstance(message)
        this.progressDialog2!!.show(this.supportFragmentManager, "")

        // After 1000 ms the dialog is dismissed with state loss allowed, so the dismissal does not
        // throw once the activity state is saved, and the activity finishes with actionId.
        Handler().postDelayed({
            this.progressDialog2?.dismissAllowingStateLoss()
            finishWithResult(actionId)
        }, 1000L)
    }

    private fun showSaveError(actionId: Int) {
        val dialogBuilder = AlertDialog2.AlertDialogBuilder(this@SeichiNowPostActivity)

        dialogBuilder.setTitle(R.string.dialog_network_error_title)
        dialogBuilder.setMessage(R.string.message_ar_save_error)

        // Closing the error dialog still finishes with RESULT_OK and the same actionId, so the
        // caller gets the same result code as on success.
        dialogBuilder.setPositiveButton(R.string.button_common_close) { _, _ -> finishWithResult(actionId) }

        dialogBuilder.create().show()
    }

    private fun finishWithResult(actionId: Int) {
        val intent = Intent()
        intent.putExtra("key_action_id", actionId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this@SeichiNowPostActivity.extras = this@SeichiNowPostActivity.intent.extras

        setupPager()

        // NOTE: スポットアクション時、スポットIDが含まれときと項目ID
        this.itemId = Integer.valueOf((this@SeichiNowPostActivity.extras!!.getLong("item_id", 0)).toInt())
        // NOTE: スポットID
        spotId = Integer.valueOf((this@SeichiNowPostActivity.extras!!.getLong("spot_id", 0)).toInt())

        // NOTE: ItemIdが0の場合、nullとして扱う
        if (this.itemId != null && this.itemId == 0) {
            this.itemId = null
        }

        // 先頭の要素のみを扱う
        val arItemIds = this@SeichiNowPostActivity.extras!!.getSerializable("used_my_ar_item_ids")
        val arTitleIds = this@SeichiNowPostActivity.extras!!.getSerializable("used_my_ar_title_ids")

        if (arItemIds != null) {
            @Suppress("UNCHECKED_CAST")
            val collections = Collections.unmodifiableList(arItemIds as ArrayList<Long>)
            if (!collections.isEmpty()) {
                arItemId = collections[0]
            }
        }

        if (arTitleIds != null) {
            @Suppress("UNCHECKED_CAST")
            val collections = Collections.unmodifiableList(arTitleIds as ArrayList<Long>)
            if (!collections.isEmpty()) {
                arTitleId = collections[0]
            }
        }

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        showTutorialIfFirst()
    }

    /**
     * Returns at once when the stored first_flag_seichinow_post flag is true. Otherwise it shows a
     * two-page tutorial that cannot be cancelled, and the same key is passed into its arguments.
     */
    private fun showTutorialIfFirst() {
        val isFirst = ButaimeguriApplication.getFirstFlag("first_flag_seichinow_post")
        if (isFirst) {
            return
        }

        val tutorialSets = ArrayList<TutorialDialog.TutorialSet>()
        tutorialSets.add(TutorialDialog.TutorialSet(R.drawable.img_tutorial_08_01, getString(R.string.tutorial_08_01)))
        tutorialSets.add(TutorialDialog.TutorialSet(R.drawable.img_tutorial_05_02, getString(R.string.tutorial_08_02)))

        val args = TutorialDialog.makeArgs(tutorialSets, "first_flag_seichinow_post")
        val tutorialDialog: TutorialDialog? = this.showDialog(TutorialDialog::class.java, args, "")
        tutorialDialog?.isCancelable = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_post, menu)
        return true
    }

    /**
     * Back sends the cancel event and then finishes with result code 2 rather than RESULT_OK or
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        submitPost()
        setResult(2, Intent())
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up runs the same path as back and ends with result 2. The close item sends the same
            // event but finishes with RESULT_CANCELED.
            android.R.id.home -> onBackPressed()
            R.id.action_close -> {
                submitPost()
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupPager() {
        val adapter = PostPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pagerFragment).adapter = adapter
    }

    /**
     * With spotId > 0, a missing AR item sends (null, null, spotId). An AR item equal to itemId,
     * for example both 5, sends -231 with arTitleId. Any other AR item is sent as it is. With
     * spotId 0, the camera event carries only arItemId and arTitleId.
     */
    private fun submitPost() {
        if (spotId > 0) {
            when {
                arItemId == null -> AnalyticsEvents.spotCameraCancelSendingPicture(
                    null,
                    null,
                    spotId
                ).send()
                this.itemId != null && arItemId == this.itemId!!.toLong() -> AnalyticsEvents.spotCameraCancelSendingPicture(
                    -231L, arTitleId, spotId).send()
                else -> AnalyticsEvents.spotCameraCancelSendingPicture(
                    arItemId,
                    arTitleId,
                    spotId
                ).send()
            }
        } else {
            AnalyticsEvents.cameraCancelSendingPicture(arItemId, arTitleId).send()
        }
    }

    companion object
}
