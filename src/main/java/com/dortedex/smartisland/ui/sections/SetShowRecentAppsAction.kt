/*
 * Forwards the recent-apps visibility flag to the settings repository, suspending until the setter
 * returns.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

internal object SetShowRecentAppsAction {
    suspend fun run(repository: SmartIslandSettingsRepository, enabled: Boolean) {
        repository.setShowRecentApps(enabled)
    }
}
