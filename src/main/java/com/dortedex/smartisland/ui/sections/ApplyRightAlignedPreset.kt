package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

/**
 * Applies right-aligned preset (width=105, height=34, calculated right offset, cornerRadius=20).
 */
internal suspend fun applyRightAlignedPreset(repository: SmartIslandSettingsRepository, calculatedRightX: Float) {
    // calculatedRightX is stored exactly as given; the caller computes it, and nothing is clamped
    // here.
    repository.setPosition(105f, 34f, calculatedRightX, 10f)
    repository.setCornerRadius(20f)
}
