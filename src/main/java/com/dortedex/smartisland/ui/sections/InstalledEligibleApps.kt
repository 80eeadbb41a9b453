package com.dortedex.smartisland.ui.sections

import android.content.Context
import com.dortedex.smartisland.data.AppShortcutProvider
import com.dortedex.smartisland.data.LaunchableApp
import com.dortedex.smartisland.util.NotificationFilter

// Installed apps that are eligible to show in the island.
suspend fun installedEligibleApps(context: Context): List<LaunchableApp> =
    AppShortcutProvider.installedApps(context).filter { app ->
        NotificationFilter.isAppEligibleForIsland(app.packageName, context.packageManager)
    }
