package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * The membership check is exact, so differently cased or padded strings get the default.
 */
internal fun applyLockScreenPrivacy(preferences: MutablePreferences, value: String) {
    // Unknown values fall back to the default privacy mode
    preferences[SmartIslandSettingsRepository.Keys.lockScreenPrivacy] = value
        .takeIf { it in SmartIslandSettingsRepository.VALID_LOCK_SCREEN_PRIVACY_VALUES }
        ?: SmartIslandSettings.default.lockScreenPrivacy
}
