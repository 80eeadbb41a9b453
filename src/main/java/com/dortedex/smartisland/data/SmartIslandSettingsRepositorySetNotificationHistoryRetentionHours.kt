/*
 * Stores the hour count unchanged under its key, so zero or negative values are written as given.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyNotificationHistoryRetentionHours(preferences: MutablePreferences, value: Int) {
    preferences[SmartIslandSettingsRepository.Keys.notificationHistoryRetentionHours] = value
}
