/*
 * Opens the coin screen and installs the layout's toolbar as the action bar with Up enabled.
 * CoinsFragment is added to fragmentContainer only on a fresh start, and Up is routed to
 * onBackPressed.
 */
package jp.quameto.anitrip.activity.coin

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar


import app.coin.ui2.CoinsFragment

import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity

class CoinActivity : BaseActivity() {

	val viewCache = mutableMapOf<Int, View>()

	override fun onCreate(savedInstanceState: Bundle?) {
		// Assigned before super.onCreate so the value is already in place when BaseActivity's
		// onCreate runs.
		layoutId = R.layout.activity_coin

		super.onCreate(savedInstanceState)

		setupToolbar()
		addInitialFragment(savedInstanceState)
	}

	private fun setupToolbar() {
		val toolbar: Toolbar? = findCachedView(R.id.toolbar) as Toolbar?
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeButtonEnabled(true)
	}

	private fun addInitialFragment(savedInstanceState: Bundle?) {
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would put a second copy in the container.
		if (savedInstanceState != null) {
			return
		}

		val fragment = CoinsFragment()
		supportFragmentManager
			.beginTransaction()
			.add(R.id.fragmentContainer, fragment)
			.commit()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> onBackPressed()
		}

		return super.onOptionsItemSelected(item)
	}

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

}
