/*
 * Writes the device type string into the given mutable preferences unchanged, with no checks on
 * its content.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys

suspend fun setDeviceType(preferences: MutablePreferences, value: String) {
    preferences[Keys.deviceType] = value
}
