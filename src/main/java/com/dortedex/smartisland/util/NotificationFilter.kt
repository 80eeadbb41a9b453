package com.dortedex.smartisland.util

import android.content.pm.PackageManager

// PLACEHOLDER (listener helper replaces this file)
object NotificationFilter {
    fun isAppEligibleForIsland(packageName: String, pm: PackageManager): Boolean = true
}
