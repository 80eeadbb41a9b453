/*
 * Replaces the stored set of package names under the disabledSoundPackages key with a filtered
 * copy of the given set.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys

suspend fun setDisabledSoundPackages(preferences: MutablePreferences, value: Set<String>) {
    // Drops blank names and names longer than 255 characters, so an all-blank input is stored as
    // an empty set.
    preferences[Keys.disabledSoundPackages] = value
        .asSequence()
        .filter { it.isNotBlank() && it.length <= 255 }
        .toSet()
}
