/*
 * Forwards the show-notification-actions flag to the repository unchanged; as a suspend function
 * it needs a coroutine caller.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

internal suspend fun applyShowNotificationActions(
    repository: SmartIslandSettingsRepository,
    enabled: Boolean
) {
    repository.setShowNotificationActions(enabled)
}
