/*
 * Stores the enableNotificationHistory flag in the given mutable preferences, overwriting any
 * earlier value under that key.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys

suspend fun setEnableNotificationHistory(preferences: MutablePreferences, value: Boolean) {
    preferences[Keys.enableNotificationHistory] = value
}
