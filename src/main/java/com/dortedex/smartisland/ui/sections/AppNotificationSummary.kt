/*
 * Holds one app's notification count together with its package and display names.
 */
package com.dortedex.smartisland.ui.sections

data class AppNotificationSummary(
    val packageName: String,
    val appName: String,
    val count: Int
)
