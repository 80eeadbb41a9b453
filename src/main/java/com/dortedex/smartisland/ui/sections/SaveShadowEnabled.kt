/*
 * Suspending pass-through sending the checked flag unchanged to the repository's setEnableShadow.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun saveShadowEnabled(
        repository: SmartIslandSettingsRepository,
        checked: Boolean,
) = repository.setEnableShadow(checked)
