package com.dortedex.smartisland.model

import android.app.PendingIntent
import android.app.RemoteInput
import android.graphics.Bitmap

/** One action button of a posted notification. */
data class IslandNotificationAction(
    val title: String,
    val pendingIntent: PendingIntent?,
    val remoteInputs: List<RemoteInput> = emptyList(),
)

/**
 * One island entry. [key] identifies it: posting the same key again replaces the entry.
 * [progress] is 0–100 for modes that show a level or progress, else -1.
 */
data class IslandNotification(
    val key: String,
    val packageName: String,
    val mode: IslandMode,
    val title: String,
    val text: String,
    val timeMillis: Long = System.currentTimeMillis(),
    val actionIntents: List<IslandNotificationAction> = emptyList(),
    val contentIntent: PendingIntent? = null,
    val appName: String = "",
    val progress: Int = -1,
    val largeIcon: Bitmap? = null,
)
