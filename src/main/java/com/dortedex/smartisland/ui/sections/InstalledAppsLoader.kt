/*
 * Loads the launchable installed apps for the given context by delegating to AppShortcutProvider.
 */
package com.dortedex.smartisland.ui.sections

import android.content.Context
import com.dortedex.smartisland.data.AppShortcutProvider
import com.dortedex.smartisland.data.LaunchableApp

internal object InstalledAppsLoader {
    suspend fun run(context: Context): List<LaunchableApp> =
        AppShortcutProvider.installedApps(context)
}
