/*
 * Keeps the app in the foreground through a persistent notification while this service runs. Each
 * start command ensures the notification channel exists, builds a notification on that channel
 * using the app name as its title, and calls startForeground. On API 29 and above it declares the
 * location service type. onBind returns null, so clients can only start the service, not bind to
 * it.
 */
package jp.quameto.anitrip.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import jp.quameto.anitrip.R

class LocationForegroundService : Service() {
    private val channelId = "butaimeguri_location_service"
    private val notificationId = 4123

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val channelName = getString(R.string.app_name)

        // 必要な場合にのみ通知チャンネルを作成（API 26未満では不要）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel with an id that already exists does not make a duplicate, so
            // repeating this on every start command is harmless.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        val notification: Notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(channelName)
            .setSmallIcon(R.drawable.alert_meguri)
            .setContentText(getText(R.string.location_service_notification_message))
            .build()

        // Android 10 (API 29+) 以降は適切なserviceTypeを指定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                notificationId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            // API 29未満では従来の方法を使用
            startForeground(notificationId, notification)
        }

        // If the system kills the service, it is not recreated until something starts it again.
        return Service.START_NOT_STICKY
    }
}
