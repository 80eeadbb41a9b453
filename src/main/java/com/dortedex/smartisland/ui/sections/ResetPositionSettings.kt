/*
 * Suspending wrapper passing a position reset straight to the repository.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun resetPositionSettings(repository: SmartIslandSettingsRepository) =
        repository.resetPosition()
