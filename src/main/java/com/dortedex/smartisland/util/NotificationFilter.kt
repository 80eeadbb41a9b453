/*
 * Decides which installed apps may drive the island. A package lookup first rejects apps that are
 * missing or disabled; after that, any one of three rules admits the app.
 */
package com.dortedex.smartisland.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object NotificationFilter {
    /** System packages without a launcher entry whose notifications feed the call, hotspot, Bluetooth and screen-recording modes. */
    val SYSTEM_ISLAND_PACKAGES = setOf(
        "com.android.systemui",
        "com.android.bluetooth",
        "com.google.android.bluetooth",
        "com.android.networkstack.tethering",
        "com.google.android.networkstack.tethering",
        "com.android.server.telecom",
        "com.android.phone",
    )

    /**
     * Installed and enabled, and either a user app, a system app with a launcher entry (e.g. a
     * preinstalled dialer or browser), or one of [SYSTEM_ISLAND_PACKAGES].
     */
    fun isAppEligibleForIsland(packageName: String, pm: PackageManager): Boolean {
        val info = try {
            pm.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package ends here as false instead of throwing to the caller.
            return false
        }
        if (!info.enabled) return false
        // This reads as (flags and FLAG_SYSTEM) == 0, because the infix and binds tighter than ==.
        // The checks short-circuit, so the launch-intent query runs only for system apps outside
        // the set.
        return info.flags and ApplicationInfo.FLAG_SYSTEM == 0 ||
            packageName in SYSTEM_ISLAND_PACKAGES ||
            pm.getLaunchIntentForPackage(packageName) != null
    }
}
