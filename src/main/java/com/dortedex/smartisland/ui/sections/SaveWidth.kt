/*
 * Forwards the width state's floatValue, read once when called, to setWidth; later edits need
 * another call.
 */
package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.MutableFloatState
import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun saveWidth(
        repository: SmartIslandSettingsRepository,
        localWidth: MutableFloatState,
) = repository.setWidth(localWidth.floatValue)
