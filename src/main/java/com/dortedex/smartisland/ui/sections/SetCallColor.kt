/*
 * Forwards the chosen call color, a Long, unchanged to the repository's matching setter.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun setCallColor(
    repository: SmartIslandSettingsRepository,
    color: Long
) {
    repository.setCallColor(color)
}
