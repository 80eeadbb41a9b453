/*
 * Replaces the stored set of package names under the disabledNotificationPackages key with a
 * filtered copy of the given set.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys

suspend fun setDisabledNotificationPackages(preferences: MutablePreferences, value: Set<String>) {
    // Drops blank names and names longer than 255 characters, so {" ", "com.a"} is stored as
    // {"com.a"}.
    preferences[Keys.disabledNotificationPackages] = value
        .asSequence()
        .filter { it.isNotBlank() && it.length <= 255 }
        .toSet()
}
