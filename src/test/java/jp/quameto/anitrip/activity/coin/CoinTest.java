package jp.quameto.anitrip.activity.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static jp.quameto.anitrip.activity.shop.ShopScreens.clickText;
import static jp.quameto.anitrip.activity.shop.ShopScreens.follow;
import static jp.quameto.anitrip.activity.shop.ShopScreens.layout;
import static jp.quameto.anitrip.activity.shop.ShopScreens.openShop;
import static jp.quameto.anitrip.activity.shop.ShopScreens.waitForId;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.coin.CoinRepository;
import app.coin.IabTransactionDataStore;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.HomeScreensDriver;
import jp.quameto.anitrip.activity.TopActivity;
import jp.quameto.anitrip.activity.firstboot.SignInWithAuthIdActivity;
import jp.quameto.anitrip.activity.shop.ItemShopActivity;

/** J29 buy coins through the billing stand-in; J30 my coins. */
@RunWith(RobolectricTestRunner.class)
public class CoinTest {
    private BackendServer server;
    private static final String TRANSACTIONS = "butaimeguri.IabTransactionDataStore.pref";
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private SharedPreferences.OnSharedPreferenceChangeListener dropConnection;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        BillingClient.resetStoreForTest();
        // The app's own reset of the coin stores (as an account reset does), so no screen starts
        // from an earlier test's answers.
        CoinRepository.INSTANCE.loadCoinPackages();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void buyCoinsUnpaidThenApprovedByTheStore() throws Exception {
        AppDriver.signIn();
        CoinActivity coins = openCoins();
        waitForId(coins, R.id.totalCoinTextView, "390");
        // About coins and Payment terms: pages of the API server.
        for (int button : new int[] {R.id.helpCoinButton, R.id.actOnSettlementButton}) {
            AppDriver.forgetStarted();
            AppDriver.click(coins, button);
            String page = AppDriver.waitForStarted().getStringExtra("URL");
            assertTrue(page, page.startsWith(ButaimeguriApplication.getBaseApiUrl()));
            assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        }

        // The store answers unpaid: the purchase opened on the server is cancelled, nothing granted.
        clickText(coins, "お試しパック");
        AppDriver.waitFor("unpaid purchase cancelled", () -> coins.getSupportFragmentManager()
                .findFragmentByTag("CoinsFragment") == null && new IabTransactionDataStore(coins)
                .getOpenedTransactions().isEmpty());

        // Only the test's own approval makes the next one succeed: consumed, closed, balance up.
        BillingClient.approveNextPurchaseForTest();
        clickText(coins, "お試しパック");
        waitForId(coins, R.id.totalCoinTextView, "510");
        assertEquals("400コイン", text(coins, R.id.purchaseCoinTextView));
        assertEquals("110コイン", text(coins, R.id.freeCoinTextView));
    }

    @Test
    public void myCoinsShowBalanceAndThreePages() {
        AppDriver.signIn();
        UserCoinActivity mine = openMyCoins();
        waitForId(mine, R.id.totalCoinTextView, "390コイン");
        assertEquals("300コイン", text(mine, R.id.purchaseCoinTextView));
        assertEquals("90コイン", text(mine, R.id.freeCoinTextView));

        AppDriver.click(mine, R.id.expirationListTextView);
        waitForTexts(mine, "50コイン", "40コイン");
        back(mine);
        AppDriver.click(mine, R.id.historyListTextView);
        waitForTexts(mine, "星見坂 ボイスセット（旧）", "200コイン");
        back(mine);
        AppDriver.click(mine, R.id.purchaseListTextView);
        waitForTexts(mine, "500コイン", "110コイン");
        back(mine);

        // Opened again, a page starts from its first page once; with the server down, no old row
        // shows under the error.
        AppDriver.click(mine, R.id.historyListTextView);
        waitForTexts(mine, "星見坂 ボイスセット（旧）");
        HomeScreensDriver.settle();
        assertEquals(1, Collections.frequency(AppDriver.visibleTexts(mine), "星見坂 ボイスセット（旧）"));
        back(mine);
        System.setProperty("butaimeguri.api.port", "1");
        AppDriver.click(mine, R.id.purchaseListTextView);
        waitForTexts(mine, "通信に失敗しました (Network Error)");
        assertFalse(AppDriver.visibleTexts(mine).contains("500コイン"));
    }

    @Test
    public void expirationsShowOnRetryOnceTheNetworkIsBack() {
        AppDriver.signIn();
        UserCoinActivity mine = openMyCoins();
        waitForId(mine, R.id.totalCoinTextView, "390コイン");
        String port = System.getProperty("butaimeguri.api.port");
        System.setProperty("butaimeguri.api.port", "1");
        AppDriver.click(mine, R.id.expirationListTextView);
        waitForTexts(mine, "通信に失敗しました (Network Error)");

        System.setProperty("butaimeguri.api.port", port);
        AppDriver.click(mine, R.id.errorOverlayRetryButton);
        waitForTexts(mine, "50コイン", "40コイン");
        assertNull(AppDriver.find(mine, R.id.errorOverlay));
    }

    @Test
    public void purchaseLeftUnclosedIsClosedAtTheNextStart() {
        AppDriver.signIn();
        CoinActivity coins = openCoins();
        waitForId(coins, R.id.totalCoinTextView, "390");
        // The connection to the server drops once the store purchase starts, so the close fails.
        String port = System.getProperty("butaimeguri.api.port");
        SharedPreferences transactions = coins.getSharedPreferences(TRANSACTIONS, Context.MODE_PRIVATE);
        dropConnection = (prefs, key) -> {
            System.setProperty("butaimeguri.api.port", "1");
            prefs.unregisterOnSharedPreferenceChangeListener(dropConnection);
        };
        transactions.registerOnSharedPreferenceChangeListener(dropConnection);
        BillingClient.approveNextPurchaseForTest();
        clickText(coins, "お試しパック");
        AppDriver.waitForText(coins, coins.getString(R.string.purchase_close_failed_title));
        System.setProperty("butaimeguri.api.port", port);
        AppDriver.click(coins, android.R.id.button2); // cancel: kept to be closed later
        IabTransactionDataStore store = new IabTransactionDataStore(coins);
        assertEquals(1, store.getFinishedTransactions().size());
        assertEquals("390コイン", text(coins, R.id.totalCoinTextView));

        // The next start closes it with its receipt, and the coins arrive.
        ItemShopActivity shop = openShop(screens);
        waitForId(shop, R.id.user_coin_button, "510コイン");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(store.getFinishedTransactions().isEmpty());
    }

    @Test
    public void ageGroupAskedOnceThenMonthlyLimitRefuses() {
        signInAsUserFive();

        CoinActivity coins = openCoins();
        waitForId(coins, R.id.totalCoinTextView, "4030");
        clickText(coins, "お試しパック");
        AppDriver.waitFor("age group question", () -> AppDriver.find(coins, R.id.yesButton) != null);
        AppDriver.click(coins, R.id.closeButton); // no choice: nothing sent, no progress dialog left
        assertNull(coins.getSupportFragmentManager().findFragmentByTag("CoinsFragment"));
        clickText(coins, "お試しパック");
        AppDriver.waitFor("age group question", () -> AppDriver.find(coins, R.id.laterButton) != null);
        AppDriver.click(coins, R.id.laterButton); // no age given: the lowest limit, 5000 yen a month
        AppDriver.waitForText(coins, coins.getString(R.string.purchase_over_limit));
        AppDriver.click(coins, android.R.id.button1);

        // Asked once: the next try goes straight to the limit.
        clickText(coins, "お試しパック");
        AppDriver.waitForText(coins, coins.getString(R.string.purchase_over_limit));
        assertNull(AppDriver.find(coins, R.id.yesButton));

        // My coins warns of the coins about to expire.
        AppDriver.click(coins, android.R.id.button1);
        AppDriver.click(coins, R.id.userCoinButton);
        UserCoinActivity mine = follow(screens, coins, UserCoinActivity.class);
        waitForId(mine, R.id.nearExpirationDateTextView, "に有効期限が切れるコインがあります");
    }

    @Test
    public void expiryNoticeShowsOnceAtHome() {
        signInAsUserFive();
        ButaimeguriApplication.saveFirstFlag("first_flag_top", true); // the home tutorial was seen
        Activity top = home();
        AppDriver.waitFor("expiry notice", () -> AppDriver.find(top, R.id.expirationDateText) != null);
        String in3Days = new SimpleDateFormat("yyyy/M/d", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
        assertEquals("有効期限 : " + in3Days, text(top, R.id.expirationDateText));
        AppDriver.click(top, R.id.userCoinButton);
        UserCoinActivity mine = follow(screens, top, UserCoinActivity.class);
        waitForTexts(mine, "30コイン");

        // Once: home started again does not bring it back.
        Activity again = home();
        assertNull(AppDriver.find(again, R.id.expirationDateText));
    }

    // helpers

    /**
     * Home from the launcher, its dialog chain run. The chain asks for the notice as it ends; the
     * coin balance may answer after that, so the user leaves home once and comes back.
     */
    private TopActivity home() {
        Activity startup = AppDriver.launch(jp.quameto.anitrip.activity.StartupActivity.class);
        TopActivity top = follow(screens, startup, TopActivity.class);
        HomeScreensDriver.settle();
        screens.get(screens.size() - 1).pause().resume();
        AppDriver.idle();
        return top;
    }

    /** A user with no age group who paid 4900 yen this month and holds 30 coins expiring in 3 days. */
    public static void signInAsUserFive() {
        SignInWithAuthIdActivity signIn = AppDriver.launch(SignInWithAuthIdActivity.class);
        AppDriver.type(signIn, R.id.signInAuthIdEditText, "M10000005");
        AppDriver.type(signIn, R.id.signInAuthCodeEditText, "13572468");
        AppDriver.click(signIn, R.id.nextButton);
        AppDriver.waitFor("sign-in", ButaimeguriApplication::isLoggedIn);
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        AppDriver.idle();
    }

    private static void waitForTexts(Activity activity, String... texts) {
        AppDriver.waitFor(java.util.Arrays.toString(texts), () -> {
            layout(activity);
            List<String> shown = AppDriver.visibleTexts(activity);
            for (String text : texts) {
                if (!shown.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    private CoinActivity openCoins() {
        ItemShopActivity shop = openShop(screens);
        AppDriver.click(shop, R.id.get_coin_button);
        return follow(screens, shop, CoinActivity.class);
    }

    private UserCoinActivity openMyCoins() {
        ItemShopActivity shop = openShop(screens);
        AppDriver.click(shop, R.id.user_coin_button);
        return follow(screens, shop, UserCoinActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) AppDriver.find(activity, id)).getText().toString();
    }
}
