/*
 * Restores the island's width, height, x and y offsets, corner radius and opacity in the given
 * mutable preferences to the values in SmartIslandSettings.default. Keys other than these six are
 * not touched.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys

suspend fun resetPosition(preferences: MutablePreferences) {
    preferences[Keys.width] = SmartIslandSettings.default.width
    preferences[Keys.height] = SmartIslandSettings.default.height
    preferences[Keys.xOffset] = SmartIslandSettings.default.xOffset
    preferences[Keys.yOffset] = SmartIslandSettings.default.yOffset
    preferences[Keys.cornerRadius] = SmartIslandSettings.default.cornerRadius
    preferences[Keys.opacity] = SmartIslandSettings.default.opacity
}
