/*
 * Hands the hide-from-notification-shade flag to the repository unchanged; callers must invoke it
 * from a coroutine.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

internal suspend fun applyHideFromNotificationShade(
    repository: SmartIslandSettingsRepository,
    enabled: Boolean
) {
    repository.setHideFromNotificationShade(enabled)
}
