/*
 * Stores the allowNetworkChecks flag in the given mutable preferences, leaving other keys alone
 * and saving to the caller.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys

suspend fun setAllowNetworkChecks(preferences: MutablePreferences, value: Boolean) {
    preferences[Keys.allowNetworkChecks] = value
}
