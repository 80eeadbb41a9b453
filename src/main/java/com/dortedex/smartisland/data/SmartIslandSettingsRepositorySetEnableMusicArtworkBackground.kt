/*
 * Stores the enableMusicArtworkBackground flag in the given mutable preferences, overwriting any
 * earlier value under that key.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys

suspend fun setEnableMusicArtworkBackground(preferences: MutablePreferences, value: Boolean) {
    preferences[Keys.enableMusicArtworkBackground] = value
}
