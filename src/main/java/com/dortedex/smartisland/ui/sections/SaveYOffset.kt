/*
 * Forwards the Y offset state's floatValue, read once when called, to setYOffset; must run in a
 * coroutine.
 */
package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.MutableFloatState
import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun saveYOffset(
        repository: SmartIslandSettingsRepository,
        localYOffset: MutableFloatState,
) = repository.setYOffset(localYOffset.floatValue)
