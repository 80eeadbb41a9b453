package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.MutableFloatState

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

/**
 * Applies the corner radius from a MutableFloatState to the repository.
 */
internal suspend fun applyCornerRadiusFromState(repository: SmartIslandSettingsRepository, state: MutableFloatState) {
    // Reads the state once, at call time; later slider changes need another call to be saved.
    repository.setCornerRadius(state.floatValue)
}
