/*
 * Hands the chosen music visualizer color, a Long, unchanged to the repository's matching setter.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun setMusicVisualizerColor(
    repository: SmartIslandSettingsRepository,
    color: Long
) {
    repository.setMusicVisualizerColor(color)
}
