/*
 * Hands the updated set of shortcut package names to the repository's setter, suspending until it
 * returns.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

internal object SetShortcutPackagesAction {
    suspend fun run(repository: SmartIslandSettingsRepository, updated: Set<String>) {
        repository.setShortcutPackages(updated)
    }
}
