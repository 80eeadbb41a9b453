/*
 * Turns the island off through the settings repository; a null repository makes the call do
 * nothing.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

internal object DisableRepositoryAction {
    suspend fun run(
        repository: SmartIslandSettingsRepository?
    ) {
        // Failures while disabling are ignored.
        runCatching {
            repository?.setEnabled(false)
        }
    }
}
