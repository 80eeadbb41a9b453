/*
 * Stores the autoExpandOnNotification flag in the given mutable preferences; the value is written
 * as passed, overwriting any previous entry.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys

suspend fun setAutoExpandOnNotification(preferences: MutablePreferences, value: Boolean) {
    preferences[Keys.autoExpandOnNotification] = value
}
