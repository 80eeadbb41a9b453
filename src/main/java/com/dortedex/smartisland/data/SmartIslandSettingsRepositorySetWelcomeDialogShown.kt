/*
 * Sets the welcome-dialog flag inside an ongoing preferences edit.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setWelcomeDialogShownEdit(value: Boolean) {
    this[SmartIslandSettingsRepository.Keys.welcomeDialogShown] = value
}
