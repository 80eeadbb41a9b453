/*
 * Persists every island setting in one preferences DataStore. Each setter is a single edit
 * transaction that either writes a key directly or passes the MutablePreferences to a helper with
 * a matching name. Each setter returns once the change is saved. Readers get SmartIslandSettings
 * from the settings flow, which maps the raw preferences and sends read failures to
 * emitDefaultsOnReadError. validDimension and validColor turn absent or out-of-range stored values
 * into defaults, for example a width of NaN or a colour of -1.
 */
package com.dortedex.smartisland.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * The top-level delegate keeps one DataStore per process for this file name; the library does not
 * allow two active DataStores over the same file.
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "smart_island_settings")

/**
 * Stores the island settings in one preferences DataStore and reads them back validated.
 */
@Singleton
class SmartIslandSettingsRepository @Inject constructor(@ApplicationContext context: Context) {
    private val dataStore = context.settingsDataStore

    // The strings are the stored key names. Renaming one orphans the saved value, and reading a
    // name with a different key type fails with a ClassCastException.
    object Keys {
        val enabled = booleanPreferencesKey("enabled")
        val width = floatPreferencesKey("width")
        val height = floatPreferencesKey("height")
        val xOffset = floatPreferencesKey("x_offset")
        val yOffset = floatPreferencesKey("y_offset")
        val cornerRadius = floatPreferencesKey("corner_radius")
        val opacity = floatPreferencesKey("opacity")
        /**
         * Colours are Longs, so an opaque ARGB value such as 0xFF000000, which is above
         * Int.MAX_VALUE, stays positive and fits validColor's range of 0 to 0xFFFFFFFF.
         */
        val batteryColor = longPreferencesKey("battery_color")
        val notificationDotColor = longPreferencesKey("notification_dot_color")
        val musicVisualizerColor = longPreferencesKey("music_visualizer_color")
        val hotspotColor = longPreferencesKey("hotspot_color")
        val callColor = longPreferencesKey("call_color")
        val liveActivityColor = longPreferencesKey("live_activity_color")
        val transferColor = longPreferencesKey("transfer_color")
        val navigationColor = longPreferencesKey("navigation_color")
        val bluetoothColor = longPreferencesKey("bluetooth_color")
        val flashlightColor = longPreferencesKey("flashlight_color")
        val screenRecordingColor = longPreferencesKey("screen_recording_color")
        val timerColor = longPreferencesKey("timer_color")
        val stopwatchColor = longPreferencesKey("stopwatch_color")
        /**
         * String sets keep no order, and duplicate package names collapse into one.
         */
        val shortcutPackages = stringSetPreferencesKey("shortcut_packages")
        val showRecentApps = booleanPreferencesKey("show_recent_apps")
        val welcomeDialogShown = booleanPreferencesKey("welcome_dialog_shown")
        val showOnLockScreen = booleanPreferencesKey("show_on_lock_screen")
        val lockScreenPrivacy = stringPreferencesKey("lock_screen_privacy")
        val showNotificationActions = booleanPreferencesKey("show_notification_actions")
        val hideFromNotificationShade = booleanPreferencesKey("hide_from_notification_shade")
        val liveActivitiesEnabled = booleanPreferencesKey("live_activities_enabled")
        val navigationEnabled = booleanPreferencesKey("navigation_enabled")
        val disabledNotificationPackages = stringSetPreferencesKey("disabled_notification_packages")
        val disabledSoundPackages = stringSetPreferencesKey("disabled_sound_packages")
        val hideWhenIdle = booleanPreferencesKey("hide_when_idle")
        val autoExpandOnNotification = booleanPreferencesKey("auto_expand_on_notification")
        val enableShadow = booleanPreferencesKey("enable_shadow")
        val enableMusicArtworkBackground = booleanPreferencesKey("enable_music_artwork_background")
        val deviceType = stringPreferencesKey("device_type")
        val allowNetworkChecks = booleanPreferencesKey("allow_network_checks")
        val enableNotificationHistory = booleanPreferencesKey("enable_notification_history")
        val notificationHistoryRetentionHours = intPreferencesKey("notification_history_retention_hours")
    }

    // catch sees only exceptions from reading the store, which go to emitDefaultsOnReadError
    // instead of the collector; exceptions raised while mapping are downstream of it and are not
    // caught.
    val settings: Flow<SmartIslandSettings> =
        SettingsMappingFlow(dataStore.data.catch { emitDefaultsOnReadError(it) }, this)

    /** An absent, non-finite or out-of-range value gives the default. */
    fun validDimension(value: Float?, default: Float, min: Float, max: Float): Float =
        value?.takeIf { it.isFinite() && it in min..max } ?: default

    /** A colour must fit in 32-bit ARGB; anything else gives the default. */
    fun validColor(value: Long?, default: Long): Long =
        value?.takeIf { it in 0L..0xFFFFFFFFL } ?: default

    // DataStore.edit runs one edit at a time: the block sees the latest values, and if it throws,
    // nothing is written.
    private suspend fun update(block: suspend (MutablePreferences) -> Unit) {
        dataStore.edit { block(it) }
    }

    // The two-argument call inside the lambda resolves to a helper, not to this one-argument
    // suspend function, so there is no recursion; the same holds for the like-named setters below.
    suspend fun setEnabled(value: Boolean) = update { setEnabled(it, value) }
    // Stored as given, with no range check; an out-of-range value becomes the default only where
    // it is read through validDimension.
    suspend fun setWidth(value: Float) = update { it[Keys.width] = value }
    suspend fun setHeight(value: Float) = update { it[Keys.height] = value }
    suspend fun setXOffset(value: Float) = update { it[Keys.xOffset] = value }
    suspend fun setYOffset(value: Float) = update { it[Keys.yOffset] = value }
    suspend fun setCornerRadius(value: Float) = update { it[Keys.cornerRadius] = value }
    suspend fun setOpacity(value: Float) = update { it[Keys.opacity] = value }

    // All four values change in one transaction, so collectors never see a new width with an old
    // offset.
    suspend fun setPosition(width: Float, height: Float, xOffset: Float, yOffset: Float) = update {
        it[Keys.width] = width
        it[Keys.height] = height
        it[Keys.xOffset] = xOffset
        it[Keys.yOffset] = yOffset
    }

    // The inner resetPosition(it) is the helper that takes MutablePreferences, not this function.
    suspend fun resetPosition() = update { resetPosition(it) }

    // No check on write; -1 or values above 0xFFFFFFFF are stored and read back as the default
    // only through validColor.
    suspend fun setBatteryColor(color: Long) = update { it[Keys.batteryColor] = color }
    suspend fun setNotificationDotColor(color: Long) = update { it[Keys.notificationDotColor] = color }
    suspend fun setMusicVisualizerColor(color: Long) = update { it[Keys.musicVisualizerColor] = color }
    suspend fun setHotspotColor(color: Long) = update { it[Keys.hotspotColor] = color }
    suspend fun setCallColor(color: Long) = update { it[Keys.callColor] = color }
    suspend fun setLiveActivityColor(color: Long) = update { it[Keys.liveActivityColor] = color }
    suspend fun setTransferColor(color: Long) = update { it[Keys.transferColor] = color }
    suspend fun setNavigationColor(color: Long) = update { it[Keys.navigationColor] = color }
    suspend fun setBluetoothColor(color: Long) = update { it[Keys.bluetoothColor] = color }
    suspend fun setFlashlightColor(color: Long) = update { it[Keys.flashlightColor] = color }
    suspend fun setScreenRecordingColor(color: Long) = update { it[Keys.screenRecordingColor] = color }
    suspend fun setTimerColor(color: Long) = update { it[Keys.timerColor] = color }
    suspend fun setStopwatchColor(color: Long) = update { it[Keys.stopwatchColor] = color }

    // Each of these passes the whole preference map to its helper inside the same transaction, so
    // a helper can change several keys at once.
    suspend fun setShortcutPackages(value: Set<String>) = update { applyShortcutPackages(it, value) }
    suspend fun setShowRecentApps(value: Boolean) = update { applyShowRecentApps(it, value) }
    suspend fun setWelcomeDialogShown(value: Boolean) = update { it.setWelcomeDialogShownEdit(value) }
    suspend fun setShowOnLockScreen(value: Boolean) = update { applyShowOnLockScreen(it, value) }
    suspend fun setLockScreenPrivacy(value: String) = update { applyLockScreenPrivacy(it, value) }
    suspend fun setShowNotificationActions(value: Boolean) = update { applyShowNotificationActions(it, value) }
    suspend fun setHideFromNotificationShade(value: Boolean) = update { applyHideFromNotificationShade(it, value) }
    suspend fun setLiveActivitiesEnabled(value: Boolean) = update { applyLiveActivitiesEnabled(it, value) }
    suspend fun setNavigationEnabled(value: Boolean) = update { applyNavigationEnabled(it, value) }
    suspend fun setDisabledNotificationPackages(value: Set<String>) = update { setDisabledNotificationPackages(it, value) }
    suspend fun setDisabledSoundPackages(value: Set<String>) = update { setDisabledSoundPackages(it, value) }
    suspend fun setHideWhenIdle(value: Boolean) = update { applyHideWhenIdle(it, value) }
    suspend fun setAutoExpandOnNotification(value: Boolean) = update { setAutoExpandOnNotification(it, value) }
    suspend fun setEnableShadow(value: Boolean) = update { setEnableShadow(it, value) }
    suspend fun setEnableMusicArtworkBackground(value: Boolean) = update { setEnableMusicArtworkBackground(it, value) }
    suspend fun setDeviceType(value: String) = update { setDeviceType(it, value) }
    suspend fun setAllowNetworkChecks(value: Boolean) = update { setAllowNetworkChecks(it, value) }
    suspend fun setEnableNotificationHistory(value: Boolean) = update { setEnableNotificationHistory(it, value) }
    // NotificationHistoryRepository turns the stored hours into a cutoff of hours times 3,600,000
    // ms.
    suspend fun setNotificationHistoryRetentionHours(value: Int) =
        update { applyNotificationHistoryRetentionHours(it, value) }

    companion object {
        /**
         * Plain Set<String>, so any check against it is exact and case-sensitive.
         */
        val VALID_LOCK_SCREEN_PRIVACY_VALUES = setOf("AppIconOnly", "FullContent")
    }
}
