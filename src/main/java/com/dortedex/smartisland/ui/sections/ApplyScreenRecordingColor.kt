/*
 * Forwards the given color to the repository's screen recording setter unchanged, inside a
 * suspending call.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun applyScreenRecordingColor(repository: SmartIslandSettingsRepository, color: Long) {
    repository.setScreenRecordingColor(color)
}
