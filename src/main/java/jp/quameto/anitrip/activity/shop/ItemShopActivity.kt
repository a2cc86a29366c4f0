/*
 * Shows shop screens in one fragment container under a toolbar with an Up button. On a fresh start
 * the coin shop is added as the base screen, and then the intent may push an item detail or an
 * item list on top. Each push goes through showFragment, which replaces the container content and
 * records a back-stack entry, so Back returns to the screen underneath. showItemDetail and
 * showItems are public entry points that other code can call on this activity.
 */
package jp.quameto.anitrip.activity.shop

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.shop2.CoinShopFragment
import app.shop2.ShopItemDetailFragment
import app.shop2.ShopItemsFragment
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity


class ItemShopActivity : BaseActivity() {

    companion object

    /**
     * Animations are set before replace because they apply only to operations added after them in
     * the transaction. commitAllowingStateLoss lets the change commit even after the activity
     * state has been saved.
     */
    private fun showFragment(fragment: Fragment, backStackName: String) {
        supportFragmentManager.beginTransaction()
            .addToBackStack(backStackName)
            .setCustomAnimations(
                R.anim.slide_in_right,  // 次の画面（右→左）
                R.anim.slide_out_left,  // 現在の画面（右→左）
                android.R.anim.slide_in_left,  // 戻る時：前の画面（左→右）
                android.R.anim.slide_out_right // 戻る時：現在の画面（左→右）
            )
            .replace(R.id.fragmentContainer, fragment)
            .commitAllowingStateLoss()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun addInitialFragment(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the container and the back stack itself,
        // so adding here again would place a second coin shop in the container.
        if (savedInstanceState != null) return
        // デフォルトでコインショップ画面を表示
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, CoinShopFragment())
            .commit()
    }

    fun showItemDetail(itemId: Int) {
        val fragment = ShopItemDetailFragment.newInstance(itemId)
        showFragment(fragment, "ShopItemDetail")
    }

    fun showItems(titleName: String?, titleId: Int) {
        val fragment = ShopItemsFragment.newInstance(titleName, titleId)
        showFragment(fragment, "ShopItems")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        layoutId = R.layout.activity_item_shop
        super.onCreate(savedInstanceState)
        setupToolbar()
        addInitialFragment(savedInstanceState)
        // Intent extras handling
        val intent = intent
        // getIntExtra returns 0 when the key is absent, so 0 means no target. item_id wins over
        // title_id: for example, item_id 5 with title_id 3 opens only the detail for item 5.
        val itemId = intent.getIntExtra("item_id", 0)
        val titleId = intent.getIntExtra("title_id", 0)
        val titleName = intent.getStringExtra("title_name")
        if (savedInstanceState != null) return
        if (itemId != 0) {
            showItemDetail(itemId)
        } else if (titleId != 0) {
            showItems(titleName, titleId)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home triggers onBackPressed, which pops a pushed shop screen, or leaves the activity
            // when only the coin shop remains.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
