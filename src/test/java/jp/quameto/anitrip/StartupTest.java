/*
 * Checks which screen the launcher opens, with its own BackendServer started before each test and
 * stopped after it. Without a sign-in the first activity must be the welcome screen; after
 * AppDriver.signIn it must be TopActivity.
 */
package jp.quameto.anitrip;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import jp.quameto.anitrip.activity.TopActivity;
import jp.quameto.anitrip.activity.firstboot.WelcomeActivity;

/** J1: the launcher opens the welcome screen without a stored user and home with one. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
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
    public void opensWelcomeWithoutUser() {
        assertEquals(WelcomeActivity.class, AppDriver.start().getClass());
    }

    @Test
    public void opensHomeOnceSignedIn() {
        // The sign-in comes before start, so the stored user is already there when the launcher
        // picks its screen.
        AppDriver.signIn();
        assertEquals(TopActivity.class, AppDriver.start().getClass());
    }
}
