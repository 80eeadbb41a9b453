/*
 * Suspending pass-through that writes the navigation toggle straight to the settings repository.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun setNavigationEnabled(repository: SmartIslandSettingsRepository, enabled: Boolean) {
    repository.setNavigationEnabled(enabled)
}
