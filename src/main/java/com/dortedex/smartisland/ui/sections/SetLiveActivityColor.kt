/*
 * Hands the chosen live activity color, a Long, unchanged to the repository's matching setter.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun setLiveActivityColor(
    repository: SmartIslandSettingsRepository,
    color: Long
) {
    repository.setLiveActivityColor(color)
}
