/*
 * Writes the fixed "FullContent" value through setLockScreenPrivacy, the counterpart of the
 * "AppIconOnly" value from applyLockScreenAppIconOnly.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

internal suspend fun applyLockScreenFullContent(
    repository: SmartIslandSettingsRepository
) {
    repository.setLockScreenPrivacy("FullContent")
}
