/*
 * Hands the chosen notification dot color, a Long, unchanged to the repository's matching setter.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun setNotificationDotColor(
    repository: SmartIslandSettingsRepository,
    color: Long
) {
    repository.setNotificationDotColor(color)
}
