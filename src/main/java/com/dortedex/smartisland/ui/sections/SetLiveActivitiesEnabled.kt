/*
 * Suspending pass-through that writes the live activities toggle straight to the settings
 * repository.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun setLiveActivitiesEnabled(repository: SmartIslandSettingsRepository, enabled: Boolean) {
    repository.setLiveActivitiesEnabled(enabled)
}
