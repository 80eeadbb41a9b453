package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Invalid names are dropped before the limit, so they never use up a slot; an empty set is stored
 * empty.
 */
internal fun applyShortcutPackages(preferences: MutablePreferences, value: Set<String>) {
    // Keeps at most 8 non-blank package names no longer than 255 characters
    preferences[SmartIslandSettingsRepository.Keys.shortcutPackages] =
        value
            .asSequence()
            .filter { packageName -> packageName.isNotBlank() && packageName.length <= 255 }
            .take(8)
            .toSet()
}
