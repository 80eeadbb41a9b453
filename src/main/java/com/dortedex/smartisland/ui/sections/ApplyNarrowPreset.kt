package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

/**
 * Applies narrow preset (width=92, height=30, offset=0, cornerRadius=18).
 */
internal suspend fun applyNarrowPreset(repository: SmartIslandSettingsRepository) {
    repository.setPosition(92f, 30f, 0f, 8f)
    // Written after position; cancellation between the two calls leaves the previous radius.
    repository.setCornerRadius(18f)
}
