package com.dortedex.smartisland.ui.expanded

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

/**
 * Sends an app's action. A missing or cancelled [appPendingIntent] falls back to
 * [fallbackPendingIntent] (the notification's content intent), so the tap still reaches the app.
 */
fun triggerAction(
    context: Context,
    packageName: String,
    appPendingIntent: PendingIntent?,
    actionTitle: String,
    fallbackPendingIntent: PendingIntent?,
) {
    if (appPendingIntent != null && sendPendingIntent(context, appPendingIntent)) return
    Log.w("SmartIsland", "Action \"$actionTitle\" of $packageName failed; sending the content intent")
    if (fallbackPendingIntent != null) sendPendingIntent(context, fallbackPendingIntent)
}

/**
 * Sends [pendingIntent] from the overlay, allowing it to start an activity from the background.
 * Returns false when the sender has cancelled it.
 */
fun sendPendingIntent(
    context: Context,
    pendingIntent: PendingIntent,
    fillIn: Intent? = null,
    options: ActivityOptions = ActivityOptions.makeBasic(),
): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        @Suppress("DEPRECATION")
        options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
    }
    return try {
        pendingIntent.send(context, 0, fillIn, null, null, null, options.toBundle())
        true
    } catch (e: PendingIntent.CanceledException) {
        false
    }
}
