/*
 * Turns each Preferences snapshot it receives into one complete SmartIslandSettings and passes it
 * to the downstream collector. It is the per-item step behind SettingsMappingFlow, which builds a
 * new instance for each collect call. Float fields go through repository.validDimension with the
 * stored value (possibly null), the default and a per-field lower and upper bound. Color fields go
 * through repository.validColor. The three package sets are screened by the package filter
 * objects. Other keys take the stored value when present, otherwise the default. It keeps no state
 * beyond the two constructor references.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Maps stored preferences to validated settings, falling back to defaults for missing or invalid values.
internal class SettingsMapCollector(
    private val downstream: FlowCollector<SmartIslandSettings>,
    private val repository: SmartIslandSettingsRepository
) : FlowCollector<Preferences> {
    /**
     * Runs once per upstream snapshot and suspends until downstream.emit returns, so a slow
     * consumer holds back upstream. Every snapshot rebuilds all fields, so a change to one key
     * still emits a whole new settings object. Nothing here drops repeats, so identical snapshots
     * produce identical emissions.
     */
    override suspend fun emit(value: Preferences) {
        // Read once per emission so that every fallback in this snapshot comes from the same
        // default object.
        val defaults = SmartIslandSettings.default
        // The bounds passed are: width 76–180, height 24–60, xOffset −140–140, yOffset 0–80,
        // cornerRadius 8–40 and opacity 0.2–1.0. Shortcut packages are filtered before take(8), so
        // rejected names don't use up slots. For example, a stored set of "" plus 9 valid names
        // keeps the first 8 valid names in iteration order. A present key whose entries all fail
        // yields an empty set, not the default. The disabled-package sets have no cap. A
        // lockScreenPrivacy outside VALID_LOCK_SCREEN_PRIVACY_VALUES falls back to the default.
        // deviceType and the retention hours are taken unchecked. A stored false is kept, because
        // only null falls back.
        downstream.emit(
            SmartIslandSettings(
                enabled = value[SmartIslandSettingsRepository.Keys.enabled]
                    ?: defaults.enabled, width = repository.validDimension(
                    value[SmartIslandSettingsRepository.Keys.width],
                    defaults.width,
                    76.0f,
                    180.0f
                ), height = repository.validDimension(
                    value[SmartIslandSettingsRepository.Keys.height],
                    defaults.height,
                    24.0f,
                    60.0f
                ), xOffset = repository.validDimension(
                    value[SmartIslandSettingsRepository.Keys.xOffset],
                    defaults.xOffset,
                    -140.0f,
                    140.0f
                ), yOffset = repository.validDimension(
                    value[SmartIslandSettingsRepository.Keys.yOffset],
                    defaults.yOffset,
                    0.0f,
                    80.0f
                ), cornerRadius = repository.validDimension(
                    value[SmartIslandSettingsRepository.Keys.cornerRadius],
                    defaults.cornerRadius,
                    8.0f,
                    40.0f
                ), opacity = repository.validDimension(
                    value[SmartIslandSettingsRepository.Keys.opacity],
                    defaults.opacity,
                    0.2f,
                    1.0f
                ), batteryColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.batteryColor],
                    defaults.batteryColor
                ), notificationDotColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.notificationDotColor],
                    defaults.notificationDotColor
                ), musicVisualizerColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.musicVisualizerColor],
                    defaults.musicVisualizerColor
                ), hotspotColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.hotspotColor],
                    defaults.hotspotColor
                ), callColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.callColor],
                    defaults.callColor
                ), liveActivityColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.liveActivityColor],
                    defaults.liveActivityColor
                ), transferColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.transferColor],
                    defaults.transferColor
                ), navigationColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.navigationColor],
                    defaults.navigationColor
                ), bluetoothColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.bluetoothColor],
                    defaults.bluetoothColor
                ), flashlightColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.flashlightColor],
                    defaults.flashlightColor
                ), screenRecordingColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.screenRecordingColor],
                    defaults.screenRecordingColor
                ), timerColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.timerColor],
                    defaults.timerColor
                ), stopwatchColor = repository.validColor(
                    value[SmartIslandSettingsRepository.Keys.stopwatchColor],
                    defaults.stopwatchColor
                ), shortcutPackages = value[SmartIslandSettingsRepository.Keys.shortcutPackages]?.asSequence()
                ?.filter(ShortcutPackageFilter)
                ?.take(8)
                ?.toSet()
                ?: defaults.shortcutPackages, showRecentApps = value[SmartIslandSettingsRepository.Keys.showRecentApps]
                ?: defaults.showRecentApps, welcomeDialogShown = value[SmartIslandSettingsRepository.Keys.welcomeDialogShown]
                ?: defaults.welcomeDialogShown, showOnLockScreen = value[SmartIslandSettingsRepository.Keys.showOnLockScreen]
                ?: defaults.showOnLockScreen, lockScreenPrivacy = value[SmartIslandSettingsRepository.Keys.lockScreenPrivacy]
                ?.takeIf { it in SmartIslandSettingsRepository.VALID_LOCK_SCREEN_PRIVACY_VALUES }
                ?: defaults.lockScreenPrivacy, showNotificationActions = value[SmartIslandSettingsRepository.Keys.showNotificationActions]
                ?: defaults.showNotificationActions, hideFromNotificationShade = value[SmartIslandSettingsRepository.Keys.hideFromNotificationShade]
                ?: defaults.hideFromNotificationShade, liveActivitiesEnabled = value[SmartIslandSettingsRepository.Keys.liveActivitiesEnabled]
                ?: defaults.liveActivitiesEnabled, navigationEnabled = value[SmartIslandSettingsRepository.Keys.navigationEnabled]
                ?: defaults.navigationEnabled, disabledNotificationPackages = value[SmartIslandSettingsRepository.Keys.disabledNotificationPackages]?.asSequence()
                ?.filter(DisabledNotificationPackageFilter)
                ?.toSet()
                ?: defaults.disabledNotificationPackages, disabledSoundPackages = value[SmartIslandSettingsRepository.Keys.disabledSoundPackages]?.asSequence()
                ?.filter(DisabledSoundPackageFilter)
                ?.toSet()
                ?: defaults.disabledSoundPackages, hideWhenIdle = value[SmartIslandSettingsRepository.Keys.hideWhenIdle]
                ?: defaults.hideWhenIdle, autoExpandOnNotification = value[SmartIslandSettingsRepository.Keys.autoExpandOnNotification]
                ?: defaults.autoExpandOnNotification, enableShadow = value[SmartIslandSettingsRepository.Keys.enableShadow]
                ?: defaults.enableShadow, enableMusicArtworkBackground = value[SmartIslandSettingsRepository.Keys.enableMusicArtworkBackground]
                ?: defaults.enableMusicArtworkBackground, deviceType = value[SmartIslandSettingsRepository.Keys.deviceType]
                ?: defaults.deviceType, allowNetworkChecks = value[SmartIslandSettingsRepository.Keys.allowNetworkChecks]
                ?: defaults.allowNetworkChecks, enableNotificationHistory = value[SmartIslandSettingsRepository.Keys.enableNotificationHistory]
                ?: defaults.enableNotificationHistory, notificationHistoryRetentionHours = value[SmartIslandSettingsRepository.Keys.notificationHistoryRetentionHours]
                ?: defaults.notificationHistoryRetentionHours
            )
        )
    }
}
