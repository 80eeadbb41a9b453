/*
 * Posts a high-importance notification when the power-connected broadcast arrives, with a
 * full-screen intent that opens ChargingAnimationActivity. onReceive filters on the action and
 * hands off to showChargingFullScreenNotification. That method registers the channel, builds the
 * PendingIntent and then posts the notification under a fixed id.
 */
package com.priratia.app.ui.charging

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

/**
 * 接收电源连接广播，插电时发出带全屏充电动画 Activity 的通知。
 */
class PowerConnectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered to this receiver is ignored, and nothing is posted.
        if (intent.action == Intent.ACTION_POWER_CONNECTED) {
            showChargingFullScreenNotification(context)
        }
    }

    private fun showChargingFullScreenNotification(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            "充电动画",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "充电时全屏显示充电动画"
            setShowBadge(false)
        }
        // Re-creating an existing channel id does not add a second channel, so this runs on every
        // connect. It must come before notify, since the notification is posted to CHANNEL_ID.
        nm.createNotificationChannel(channel)

        val animIntent = Intent(context, ChargingAnimationActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated connects reuse one PendingIntent,
        // and FLAG_IMMUTABLE stops its intent from being changed when it is fired.
        val fullScreenPending = PendingIntent.getActivity(
            context, 0, animIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_charging)
            .setContentTitle("正在充电")
            .setContentText("轻触查看充电动画")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOngoing(true)
            .setAutoCancel(true)
            .setFullScreenIntent(fullScreenPending, true)
            .build()

        // Because NOTIFICATION_ID is fixed, each new connect replaces the earlier notification
        // instead of adding another.
        nm.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        /**
         * The channel registration and the builder share this id, so changing it here keeps them
         * matched.
         */
        const val CHANNEL_ID = "charging_animation"
        const val NOTIFICATION_ID = 1001
    }
}
