package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

/**
 * Applies extra large preset (width=150, height=38, offset=0, cornerRadius=22).
 */
internal suspend fun applyExtraLargePreset(repository: SmartIslandSettingsRepository) {
    repository.setPosition(150f, 38f, 0f, 12f)
    // Radius is written after position in its own call, so the two are not applied together.
    repository.setCornerRadius(22f)
}
