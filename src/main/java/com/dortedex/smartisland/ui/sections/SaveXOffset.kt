/*
 * Forwards the X offset state's floatValue, read once when called, to setXOffset; must run in a
 * coroutine.
 */
package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.MutableFloatState
import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun saveXOffset(
        repository: SmartIslandSettingsRepository,
        localXOffset: MutableFloatState,
) = repository.setXOffset(localXOffset.floatValue)
