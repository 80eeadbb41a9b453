/*
 * Suspending pass-through that stores the given package set as the repository's disabled sound
 * packages.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun setDisabledSoundPackages(repository: SmartIslandSettingsRepository, updatedSound: Set<String>) {
    repository.setDisabledSoundPackages(updatedSound)
}
