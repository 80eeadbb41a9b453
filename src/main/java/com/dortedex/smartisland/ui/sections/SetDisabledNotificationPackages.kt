/*
 * Suspending pass-through that stores the given package set as the repository's disabled
 * notification packages.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun setDisabledNotificationPackages(repository: SmartIslandSettingsRepository, updatedNotif: Set<String>) {
    repository.setDisabledNotificationPackages(updatedNotif)
}
