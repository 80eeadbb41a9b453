/*
 * Restores the settings that the settings-tab tests change, so every test starts from defaults
 * even though the settings store outlives each test. Position goes back through resetPosition,
 * colours through applyAllColors, and each remaining setting is written from
 * SmartIslandSettings.default.
 */
package com.dortedex.smartisland.data

import com.dortedex.smartisland.ui.sections.applyAllColors

/** Writes the defaults back to every setting the settings-tab tests change (the store lives for the whole JVM). */
internal suspend fun SmartIslandSettingsRepository.restoreSettingsTabDefaults() {
    val d = SmartIslandSettings.default
    resetPosition()
    // Colours are reset by this shared helper with the repository as its target, so a colour
    // setting added to it is reset here too.
    applyAllColors(this)
    setEnableShadow(d.enableShadow)
    setShortcutPackages(d.shortcutPackages)
    setShowRecentApps(d.showRecentApps)
    setShowOnLockScreen(d.showOnLockScreen)
    setLockScreenPrivacy(d.lockScreenPrivacy)
    setHideWhenIdle(d.hideWhenIdle)
    setDisabledNotificationPackages(d.disabledNotificationPackages)
    setDisabledSoundPackages(d.disabledSoundPackages)
    setWelcomeDialogShown(d.welcomeDialogShown)
}
