/*
 * Checks push handling under Robolectric. Each test starts a local BackendServer and turns push on
 * through the settings screen. It then feeds RemoteMessages straight into the messaging service
 * and reads the posted notifications back from the NotificationManager shadow. The notification's
 * tap is replayed as an activity start and followed through StartupActivity, and a second settings
 * click turns push off before the last message.
 */
package jp.quameto.anitrip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.StartupActivity;
import jp.quameto.anitrip.activity.firstboot.WelcomeActivity;
import jp.quameto.anitrip.activity.userpage.AppSettingActivity;

/** J32: a push message posts a notification whose tap opens the start; with push off, none. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        // BackendServer.stop closes the HTTP server and shuts down its thread pool, so each test's
        // server is gone before the next one starts.
        server.stop();
    }

    @Test
    public void notificationOpensTheStart() throws Exception {
        // push on in the app settings
        AppSettingActivity settings = AppDriver.launch(AppSettingActivity.class);
        // The button toggles push, so this click turns it on and the same click later turns it
        // off.
        AppDriver.click(settings, R.id.settingPushNotificationButton);
        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called directly without going through Firebase.
        ButaimeguriFirebaseMessagingService service = Robolectric.setupService(ButaimeguriFirebaseMessagingService.class);
        NotificationManager notifications = AppDriver.app().getSystemService(NotificationManager.class);

        // a data-only message shows nothing
        service.onMessageReceived(new RemoteMessage.Builder("device").addData("kind", "sync").build());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        String text = "星見坂でスタンプラリーが始まりました。参加してみましょう。";
        service.onMessageReceived(new RemoteMessage.Builder("device").setNotification("お知らせ", text).build());
        // get(0) is the message just posted, since the data-only message before it posted nothing.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a long text is shown in full
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Under Robolectric, firing the PendingIntent only records the start. It is read back with
        // getNextStartedActivity and launched by hand with that intent.
        notification.contentIntent.send();
        Intent tapped = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), tapped.getComponent().getClassName());
        StartupActivity startup = AppDriver.launch(StartupActivity.class, tapped);
        AppDriver.follow(startup, WelcomeActivity.class);

        // push off: a message posts nothing
        AppDriver.click(settings, R.id.settingPushNotificationButton);
        // Clears the earlier notification so the check below sees only what the push-off message
        // posts.
        notifications.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("device").setNotification("お知らせ", text).build());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
