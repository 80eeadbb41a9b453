package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

/**
 * Applies large preset (width=112, height=34, offset=0, cornerRadius=20).
 */
internal suspend fun applyLargePreset(repository: SmartIslandSettingsRepository) {
    repository.setPosition(112f, 34f, 0f, 10f)
    // Separate suspend call: if cancelled before it runs, the new position is kept with the old
    // corner radius.
    repository.setCornerRadius(20f)
}
