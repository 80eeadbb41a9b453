package com.dortedex.smartisland.data

/** An app with a launcher entry. */
data class LaunchableApp(val packageName: String, val label: String)
