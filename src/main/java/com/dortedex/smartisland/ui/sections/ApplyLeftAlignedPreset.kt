package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

/**
 * Applies left-aligned preset (width=105, height=34, calculated left offset, cornerRadius=20).
 */
internal suspend fun applyLeftAlignedPreset(repository: SmartIslandSettingsRepository, calculatedLeftX: Float) {
    // calculatedLeftX is stored exactly as given; the caller computes it, and nothing is clamped
    // here.
    repository.setPosition(105f, 34f, calculatedLeftX, 10f)
    repository.setCornerRadius(20f)
}
