/*
 * Hosts the user-coin screens in fragmentContainer, starting with UserCoinFragment on a fresh
 * launch. The public show methods push another fragment with a slide animation and a back-stack
 * entry, so back returns to the previous one. A launch extra can open the expirations screen
 * straight away.
 */
package jp.quameto.anitrip.activity.coin

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment


import app.coin.ui2.UserCoinExpirationsFragment
import app.coin.ui2.UserCoinFragment
import app.coin.ui2.UserCoinHistoryFragment
import app.coin.ui2.UserCoinPurchaseFragment

import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity

class UserCoinActivity : BaseActivity() {

	val viewCache = mutableMapOf<Int, View>()

	override fun onCreate(savedInstanceState: Bundle?) {
		layoutId = R.layout.activity_user_coin

		super.onCreate(savedInstanceState)

		setupToolbar()
		addInitialFragment(savedInstanceState)

		val isExpirations = intent.getBooleanExtra(extraExpirations, false)
		// Checked only on a fresh start, because after recreation the restored back stack already
		// holds the expirations fragment and it would otherwise be pushed twice.
		if (isExpirations && savedInstanceState == null) {
			showExpirations()
		}
	}

	private fun setupToolbar() {
		val toolbar: Toolbar? = findCachedView(R.id.toolbar) as Toolbar?
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeButtonEnabled(true)
	}

	private fun addInitialFragment(savedInstanceState: Bundle?) {
		if (savedInstanceState != null) {
			return
		}

		val fragment = UserCoinFragment()
		supportFragmentManager
			.beginTransaction()
			.add(R.id.fragmentContainer, fragment)
			.commit()
	}

	/**
	 * The first two animations play on push and the platform slide animations play on pop.
	 * commitAllowingStateLoss lets this run after the state is saved, but the transaction is then
	 * lost if the activity is recreated.
	 */
	private fun replaceFragment(fragment: Fragment, backStackName: String) {
		supportFragmentManager
			.beginTransaction()
			.addToBackStack(backStackName)
			.setCustomAnimations(
				R.anim.slide_in_right,
				R.anim.slide_out_left,
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right)
			.replace(R.id.fragmentContainer, fragment)
			.commitAllowingStateLoss()
	}

	fun showPurchases() {
		val fragment = UserCoinPurchaseFragment()
		replaceFragment(fragment, tagPurchases)
	}

	fun showExpirations() {
		val fragment = UserCoinExpirationsFragment()
		replaceFragment(fragment, tagExpirations)
	}

	fun showHistories() {
		val fragment = UserCoinHistoryFragment()
		replaceFragment(fragment, tagHistories)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> onBackPressed()
		}

		return super.onOptionsItemSelected(item)
	}

	/**
	 * Only views that are found get cached. A missing ID is looked up again on each call, and
	 * cached views stay held for the activity's lifetime.
	 */
	fun findCachedView(resourceId: Int): View? {
		var view = viewCache[resourceId]
		if (view == null) {
			view = findViewById<View>(resourceId)
			if (view != null) {
				viewCache[resourceId] = view
			}
		}
		return view
	}

	companion object {
		const val tagPurchases = "UserCoinPurchases"
		const val tagExpirations = "UserCoinExpirations"
		const val tagHistories = "UserCoinHistories"

		const val extraExpirations = "UserCoinExpirations"
	}

}
