/*
 * Writes the given flag under the hide-from-notification-shade key, replacing any earlier stored
 * value.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyHideFromNotificationShade(preferences: MutablePreferences, value: Boolean) {
    preferences[SmartIslandSettingsRepository.Keys.hideFromNotificationShade] = value
}
