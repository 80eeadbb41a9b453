/*
 * Lists installed apps that have a launcher activity, querying the PackageManager on the IO
 * dispatcher.
 */
package com.dortedex.smartisland.data

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppShortcutProvider {
    /** Launchable apps from the PackageManager, one per package, sorted by label. */
    suspend fun installedApps(context: Context): List<LaunchableApp> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // An app with several launcher activities appears once, under the label of its first
        // match; lowercasing makes the order case-insensitive, so "apple" sorts before "Zoom".
        pm.queryIntentActivities(launcher, 0)
            .map { LaunchableApp(it.activityInfo.packageName, it.loadLabel(pm).toString()) }
            .distinctBy { it.packageName }
            .sortedBy { it.label.lowercase() }
    }
}
