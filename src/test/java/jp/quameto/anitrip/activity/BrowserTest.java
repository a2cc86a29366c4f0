/*
 * Tests WebViewActivity and UrlRouter against a BackendServer that each test starts and stops. The
 * first test opens help from home's drawer. It checks the loaded address and the connect.sid
 * session cookie, then hands the page's own hrefs to the WebView client and checks which intent
 * each tap starts. The second test checks that an empty address closes the browser with a toast,
 * and how UrlRouter turns an unknown link and a map link into intents.
 */
package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.UrlRouter;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

/** J28: the in-app browser, its session cookie, and the app and mail links in its pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void helpPageOpensWithSessionAndFollowsItsLinks() throws Exception {
        AppDriver.signIn();
        Activity top = AppDriver.start();
        // forgetStarted comes before each tap, so the waitForStarted that follows is matched to
        // that tap and not to the launcher's earlier start.
        AppDriver.forgetStarted();
        top.findViewById(R.id.drawerHelpButton).performClick();
        WebViewActivity browser = AppDriver.launch(WebViewActivity.class, AppDriver.waitForStarted());

        String page = ButaimeguriApplication.getBaseApiUrl() + "help.html";
        WebView webView = browser.findViewById(R.id.webview);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The cookie is looked up for the page's exact address, so the session has to be set for
        // the server that serves help.html.
        assertTrue(CookieManager.getInstance().getCookie(page).contains("connect.sid="));

        // the user taps the links the stand-in's page holds, as the WebView hands them over (a
        // second after the page has loaded: the coins that arrive reload it and hold links back)
        Thread.sleep(1100);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page is fetched again over plain HTTP, so the hrefs are the ones the server serves,
        // not ones read from the WebView. There must be exactly two: first an app link, then a
        // mail link.
        List<String> links = links(page);
        assertEquals(2, links.size());
        AppDriver.forgetStarted();
        // true means the client handled the link itself instead of letting the WebView load it;
        // this app link has to open TitleRankingActivity.
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(0)));
        assertEquals(TitleRankingActivity.class.getName(), AppDriver.waitForStarted().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(1)));
        // The mail link turns into an ACTION_SENDTO intent whose data is the href as written.
        Intent mail = AppDriver.waitForStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(links.get(1), mail.getDataString());
    }

    @Test
    public void emptyAddressAndUnknownAppLinksOpenNothing() {
        WebViewActivity empty = AppDriver.launch(WebViewActivity.class,
                WebViewActivity.createIntent(AppDriver.app(), ""));
        assertEquals("No page to open.", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        // An unknown view path gives no intent, only a toast asking for an update.
        assertNull(UrlRouter.createIntent(AppDriver.app(), Uri.parse("butaimeguri://app/view/unknown"), null));
        assertEquals("Please update the app to open this link.", ShadowToast.getTextOfLatestToast());
        // Query names become extras: TourPlan_id=7 goes to TOUR_PLAN_ID and Tag_id=1 goes to
        // TAG_ID_DATA; tourdate is not checked here.
        Intent map = UrlRouter.createIntent(AppDriver.app(),
                Uri.parse("butaimeguri://app/view/map?Tag_id=1&TourPlan_id=7&tourdate=20260101"), null);
        assertEquals(MeguriActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(7, map.getIntExtra("TOUR_PLAN_ID", 0));
        assertEquals(1, map.getIntExtra("TAG_ID_DATA", 0));
    }

    /** The hrefs of the page as the stand-in serves it. */
    private static List<String> links(String page) throws Exception {
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        // Only double-quoted href values are captured, in page order; single-quoted or unquoted
        // ones would be missed.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }
}
