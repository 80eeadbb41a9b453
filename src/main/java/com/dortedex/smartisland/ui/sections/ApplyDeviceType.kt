/*
 * Saves the chosen device type as its enum constant name, so renaming a constant in OemDeviceType
 * changes the stored string.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import com.dortedex.smartisland.util.OemDeviceType

internal suspend fun applyDeviceType(
    repository: SmartIslandSettingsRepository,
    deviceTypeOption: OemDeviceType
) {
    repository.setDeviceType(deviceTypeOption.name)
}
