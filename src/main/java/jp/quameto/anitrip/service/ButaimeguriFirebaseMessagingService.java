/*
 * Turns incoming Firebase push messages into a local notification. onMessageReceived shows one
 * only when the message carries a notification payload and the app-level notification setting is
 * on, and it passes the message body to showNotification. showNotification builds a tap intent
 * that reopens StartupActivity, creates the channel on Android O and newer, and posts the
 * notification under a fixed id.
 */
package jp.quameto.anitrip.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.StartupActivity;

public class ButaimeguriFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The same id is used to create the channel and to build the notification; on Android O and
     * later the notification only shows if the two match.
     */
    private static final String CHANNEL_ID = "butaimeguri_push";

    private void showNotification(String message) {
        Intent i = new Intent(this, StartupActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent fire at most once, and recent Android targets require
        // an explicit mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.
                getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not reset it, so doing this for every
        // message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(getNotificationIcon())
                        .setColor(ContextCompat.getColor(getApplicationContext() , getNotificationColor()))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        // Bodies longer than 12 characters get the expanded big-text style so the whole text can
        // be read; a null body skips this and leaves the content text empty.
        if (message != null && message.length() > 12) {
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(getResources().getString(R.string.app_name))
                    .bigText(message);
            notificationBuilder.setStyle(textStyle);
        }

        // Id 0 is fixed, so each new push replaces the previous notification instead of stacking
        // with it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null && ButaimeguriApplication.isNotificationAccepted()) {
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    private int getNotificationColor() {
        return R.color.push_icon_bg;
    }

    private int getNotificationIcon() {
        return R.drawable.alert_meguri;
    }
}
