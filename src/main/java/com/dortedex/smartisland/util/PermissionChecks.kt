/*
 * Reads both grants straight from system settings with no caching, so every call reflects the
 * current state.
 */
package com.dortedex.smartisland.util

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import com.dortedex.smartisland.service.SmartIslandNotificationListenerService

/** The grants the island needs; the status line and the System tab show them. */
object PermissionChecks {
    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun hasNotificationAccess(context: Context): Boolean {
        val enabled = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners").orEmpty()
        val me = ComponentName(context, SmartIslandNotificationListenerService::class.java)
        // The secure setting is a colon-separated list of flattened component names. Entries that
        // fail to parse become null and drop out, so an unset or empty value yields false.
        return enabled.split(':').mapNotNull { ComponentName.unflattenFromString(it) }.any { it == me }
    }
}
