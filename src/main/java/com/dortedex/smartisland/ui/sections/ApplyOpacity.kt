package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

/**
 * Sets the opacity value in the repository.
 * @param targetVal The opacity value to set.
 */
internal suspend fun applyOpacity(repository: SmartIslandSettingsRepository, targetVal: Float) {
    // No range check happens here; targetVal is passed through as given.
    repository.setOpacity(targetVal)
}
