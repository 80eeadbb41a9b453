/*
 * Forwards the height state's floatValue, read once when called, to setHeight; later edits need
 * another call.
 */
package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.MutableFloatState
import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun saveHeight(
        repository: SmartIslandSettingsRepository,
        localHeight: MutableFloatState,
) = repository.setHeight(localHeight.floatValue)
