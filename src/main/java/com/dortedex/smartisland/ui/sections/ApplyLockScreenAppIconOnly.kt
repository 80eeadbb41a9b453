/*
 * Writes the fixed "AppIconOnly" value through setLockScreenPrivacy, the same setter
 * applyLockScreenFullContent uses with "FullContent".
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

internal suspend fun applyLockScreenAppIconOnly(
    repository: SmartIslandSettingsRepository
) {
    repository.setLockScreenPrivacy("AppIconOnly")
}
