/*
 * Forwards the updated shortcut package-name set to the repository in the same way as
 * SetShortcutPackagesAction.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

internal object SetShortcutPackagesAltAction {
    suspend fun run(repository: SmartIslandSettingsRepository, updated: Set<String>) {
        repository.setShortcutPackages(updated)
    }
}
