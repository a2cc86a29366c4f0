/*
 * Exercises the item shop under Robolectric with a signed-in user who starts with 390 coins:
 * opening a title from the banner carousel, exchanging coins for an item, recreating the shop with
 * the confirm dialog open, and the refusals for too few coins and for a sold-out item.
 * ShopScreens.openShop opens the screens and records their controllers in screens, so tearDown can
 * destroy them newest first. Balances and labels are checked on the views through waitForId.
 * downloading searches the fragment tree, and carousel searches the view tree.
 */
package jp.quameto.anitrip.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.quameto.anitrip.activity.shop.ShopScreens.clickText;
import static jp.quameto.anitrip.activity.shop.ShopScreens.layout;
import static jp.quameto.anitrip.activity.shop.ShopScreens.openShop;
import static jp.quameto.anitrip.activity.shop.ShopScreens.waitForId;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.coin.CoinRepository;
import app.coin.ShopRepository;
import app.shop.BannerAdapter;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;

/** J31 the item shop: titles with the banner carousel, items, detail and the exchange for coins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ItemShopTest {
    private BackendServer server;
    /**
     * Controllers opened by openShop, in opening order; the recreate test relies on the last entry
     * being the screen just opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        // The app's own resets of the coin and shop stores (as an account reset does).
        CoinRepository.INSTANCE.loadCoinPackages();
        ShopRepository.INSTANCE.reset();
        AppDriver.signIn();
    }

    @After
    public void tearDown() {
        // Screens are destroyed in reverse order, so each goes down before the one that opened it;
        // the server stops after all of them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void exchangeCoinsForAnItem() {
        ItemShopActivity shop = openShop(screens);
        waitForId(shop, R.id.user_coin_button, "390コイン");
        AppDriver.waitFor("banner carousel", () -> {
            // The shop is laid out on every poll, so newly bound views are measured before the
            // tree is searched.
            layout(shop);
            return carousel(shop.getWindow().getDecorView()) != null;
        });
        // The carousel starts at the newest banner, whose title's list opens under the title's name.
        RecyclerView carousel = carousel(shop.getWindow().getDecorView());
        // Clicks the holder at half the adapter's item count; for a count of 10 that is position
        // 5.
        carousel.findViewHolderForAdapterPosition(carousel.getAdapter().getItemCount() / 2).itemView.performClick();
        AppDriver.idle();
        assertEquals("港町ラジオ", String.valueOf(shop.getSupportActionBar().getTitle()));
        // Back leaves the banner title's list and returns to the shop's titles.
        shop.onBackPressed();
        AppDriver.idle();
        clickText(shop, "星見坂の夏");

        clickText(shop, "星見坂 特別セット");
        waitForId(shop, R.id.groupBuyItemTextView, shop.getString(R.string.exchange_coin_to_item));
        AppDriver.click(shop, R.id.groupBuyItemButton);
        AppDriver.click(shop, R.id.okButton);
        waitForId(shop, R.id.groupBuyItemTextView, shop.getString(R.string.go_to_my_items));
        // 390 − 200 = 190: the exchange costs 200 coins, and the detail then shows the owned
        // label.
        waitForId(shop, R.id.coinTextView, "190コイン");
        waitForId(shop, R.id.downloadedTextView, shop.getString(R.string.label_owned));
        // The granted item downloads behind a progress dialog that closes when it is stored.
        AppDriver.waitFor("the item's download", () -> !downloading(shop.getSupportFragmentManager()));
        // Its row in the list wears the owned badge too.
        shop.onBackPressed();
        AppDriver.idle();
        waitForId(shop, R.id.downloadedTextView, shop.getString(R.string.label_owned));
    }

    @Test
    public void confirmDialogClosesWhenTheShopIsRecreated() {
        openShop(screens);
        ActivityController<?> controller = screens.get(screens.size() - 1);
        ItemShopActivity shop = (ItemShopActivity) controller.get();
        waitForId(shop, R.id.user_coin_button, "390コイン");
        clickText(shop, "星見坂の夏");
        clickText(shop, "星見坂 特別セット");
        waitForId(shop, R.id.groupBuyItemTextView, shop.getString(R.string.exchange_coin_to_item));
        AppDriver.click(shop, R.id.groupBuyItemButton);

        // Rotated with the dialog open: it closes, nothing is spent, and the exchange still works.
        controller.recreate();
        AppDriver.idle();
        ItemShopActivity turned = (ItemShopActivity) controller.get();
        // After the recreate, the confirm dialog fragment must be gone and the balance must still
        // be 390.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("ConfirmPurchaseDialog"));
        waitForId(turned, R.id.coinTextView, "390コイン");
        // The exchange on the new instance then spends 200 coins and leaves 190.
        AppDriver.click(turned, R.id.groupBuyItemButton);
        AppDriver.click(turned, R.id.okButton);
        waitForId(turned, R.id.coinTextView, "190コイン");
        waitForId(turned, R.id.downloadedTextView, turned.getString(R.string.label_owned));
        AppDriver.waitFor("the item's download", () -> !downloading(turned.getSupportFragmentManager()));
    }

    @Test
    public void refusesWithTooFewCoinsAndWhenSoldOut() {
        ItemShopActivity shop = openShop(screens);
        waitForId(shop, R.id.user_coin_button, "390コイン");
        ((ViewPager) AppDriver.find(shop, R.id.view_pager)).setCurrentItem(1); // the item list tab
        AppDriver.idle();

        // 5000 coins asked, 390 held: the server refuses and nothing is spent.
        clickText(shop, "湖畔 プレミアム壁紙");
        waitForId(shop, R.id.groupBuyItemTextView, shop.getString(R.string.exchange_coin_to_item));
        AppDriver.click(shop, R.id.groupBuyItemButton);
        AppDriver.click(shop, R.id.cancelButton); // declined: nothing is sent
        AppDriver.click(shop, R.id.groupBuyItemButton);
        AppDriver.click(shop, R.id.okButton);
        // An item priced at 5000 against a balance of 390 draws the lack_coin dialog; button1 is
        // that dialog's positive button.
        AppDriver.waitForText(shop, shop.getString(R.string.lack_coin));
        AppDriver.click(shop, android.R.id.button1);
        shop.onBackPressed();
        AppDriver.idle();

        // Sold out: the detail says so and its button does not exchange.
        clickText(shop, "星見坂 駅の壁紙");
        waitForId(shop, R.id.groupBuyItemTextView, shop.getString(R.string.soldout));
        // The button must not be clickable for a sold-out item.
        assertTrue(!AppDriver.find(shop, R.id.groupBuyItemButton).isClickable());
        shop.onBackPressed();
        AppDriver.idle();
        // Back on the shop the balance is still 390, so neither refusal spent anything.
        waitForId(shop, R.id.user_coin_button, "390コイン");
    }

    // helpers

    private static boolean downloading(androidx.fragment.app.FragmentManager manager) {
        // Checks this manager and, recursively, every child fragment manager at any depth for the
        // download dialog's tag; the result is true while the dialog is anywhere in the tree.
        if (manager.findFragmentByTag("FetchWaitProcessDialog") != null) {
            return true;
        }
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (downloading(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    /** The banner carousel once it holds banners, else null. */
    private static RecyclerView carousel(View view) {
        // Depth first: the first RecyclerView whose BannerAdapter holds at least one banner wins.
        // An empty one is passed over, and its children are searched.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BannerAdapter
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = carousel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
