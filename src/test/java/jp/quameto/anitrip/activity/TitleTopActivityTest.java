package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;

/** J10: the title page and its favourite menu. */
@RunWith(RobolectricTestRunner.class)
public class TitleTopActivityTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        AppDriver.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private TitleTopActivity openTitle(int tagId) {
        return AppDriver.launch(TitleTopActivity.class,
                TitleTopActivity.createIntent(AppDriver.app(), SpotScreens.title(server, tagId)));
    }

    private int favourite(int tagId) {
        return SpotScreens.get(server, "title?lng_type=1&Tag_id=" + tagId)
                .optJSONArray("data").optJSONObject(0).optInt("isfavorite");
    }

    private void tapFavourite(TitleTopActivity screen) {
        ((View) AppDriver.find(screen, R.id.favoriteButton).getParent()).performClick();
    }

    @Test
    public void favouriteMenuAddsAndRemovesTheTitle() {
        assertEquals(0, favourite(2));
        TitleTopActivity screen = openTitle(2);
        AppDriver.waitForText(screen, "湖のほとりの高校、写真部の一年。");

        tapFavourite(screen);
        AppDriver.waitFor("favourite added", () -> favourite(2) == 1);
        AppDriver.waitFor("added toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("湖畔の放課後"));

        tapFavourite(screen);
        AppDriver.waitFor("favourite removed", () -> favourite(2) == 0);
    }

    @Test
    public void theFirstTapFollowsTheServersStateAndAPageWithoutTitleCloses() {
        // Title 1 is already a favourite of the user, so the first tap removes it.
        TitleTopActivity screen = openTitle(1);
        AppDriver.waitForText(screen, "海辺の坂の町で過ごす、ひと夏の物語。");
        tapFavourite(screen);
        AppDriver.waitFor("favourite removed", () -> favourite(1) == 0);

        // An intent without Tag_id (a broken link) closes the page.
        TitleTopActivity empty = Robolectric.buildActivity(TitleTopActivity.class,
                new Intent(AppDriver.app(), TitleTopActivity.class)).create().get();
        assertTrue(empty.isFinishing());
    }
}
