/*
 * Turns posted status-bar notifications into island entries. Each posted or removed event runs on
 * an IO coroutine under one mutex, in arrival order, and reads fresh settings. A posted
 * notification is filtered and classified. It vibrates and is recorded in history only when it is
 * new or its text changed. It may be cancelled from the shade while staying on the island.
 * islandModeOf and progressPercent depend only on the notification and the settings.
 */
package com.dortedex.smartisland.service

import android.app.Notification
import android.content.pm.PackageManager
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.graphics.drawable.toBitmap
import com.dortedex.smartisland.data.INotificationHistoryRepository
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.data.NotificationHistoryEntry
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import com.dortedex.smartisland.model.IslandMode
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.model.IslandNotificationAction
import com.dortedex.smartisland.ui.triggerHapticVibration
import com.dortedex.smartisland.util.NotificationFilter
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@AndroidEntryPoint
class SmartIslandNotificationListenerService : NotificationListenerService() {
    @Inject lateinit var repository: SmartIslandSettingsRepository
    @Inject lateinit var notificationRepository: INotificationRepository
    @Inject lateinit var historyRepository: INotificationHistoryRepository

    /**
     * SupervisorJob lets one failed event leave the scope running for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    // Keys whose shade copy this service cancelled: their removal must not drop the island entry.
    private val hiddenKeys = mutableSetOf<String>()

    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as SmartIslandNotificationListenerService_GeneratedInjector)
            .injectSmartIslandNotificationListenerService(this)
        super.onCreate()
    }

    override fun onDestroy() {
        // Cancels queued and running handlers, so no event is processed after the service is gone.
        scope.cancel()
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        sbn ?: return
        // Settings are read per event, so a change takes effect on the next notification.
        inOrder { handlePosted(sbn, repository.settings.first()) }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        sbn ?: return
        // A removal caused by this service's own cancelNotification consumes the key and keeps the
        // island entry; any other removal drops it. The set is touched only under the mutex.
        inOrder { if (!hiddenKeys.remove(sbn.key)) notificationRepository.removeNotification(sbn.key) }
    }

    // Each event asks for the lock before its first suspension and the lock is fair, so events
    // are handled one at a time in the order they arrived.
    private fun inOrder(block: suspend () -> Unit) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) { mutex.withLock { block() } }
    }

    private suspend fun handlePosted(sbn: StatusBarNotification, settings: SmartIslandSettings) {
        val island = toIslandNotification(sbn, settings) ?: return
        // Looked up before posting, so this holds the entry as it was before the update.
        val previous = notificationRepository.notifications.value.find { it.key == island.key }
        // Updates of a running entry (progress, timers, music) neither buzz nor count again.
        val alert = previous == null ||
            island.mode == IslandMode.Notification && (previous.title != island.title || previous.text != island.text)
        // A per-app sound opt-out silences the vibration but still shows the entry.
        if (alert && island.packageName !in settings.disabledSoundPackages) triggerHapticVibration(this)
        notificationRepository.postNotification(island)
        // Only clearable notifications are cancelled; ongoing ones stay in the shade.
        if (settings.hideFromNotificationShade && sbn.isClearable) {
            // The key is added before cancelling; the removal callback that follows waits for the
            // mutex, so it always finds the key.
            hiddenKeys += sbn.key
            cancelNotification(sbn.key)
        }
        // History uses the post time, and updates that did not alert are not recorded.
        if (alert && settings.enableNotificationHistory) {
            historyRepository.record(
                NotificationHistoryEntry(island.packageName, island.appName, sbn.postTime),
                settings.notificationHistoryRetentionHours,
            )
        }
    }

    /** The island entry for [sbn], or null when the island skips it. */
    internal fun toIslandNotification(sbn: StatusBarNotification, settings: SmartIslandSettings): IslandNotification? {
        val pkg = sbn.packageName
        val n = sbn.notification
        // This app's own notifications are skipped, so it never mirrors itself.
        if (!settings.enabled || pkg == packageName || pkg in settings.disabledNotificationPackages) return null
        // A group summary repeats its children, which arrive on their own.
        if (n.flags and Notification.FLAG_GROUP_SUMMARY != 0) return null
        if (!NotificationFilter.isAppEligibleForIsland(pkg, packageManager)) return null
        val mode = islandModeOf(n, pkg, settings)
        return IslandNotification(
            key = sbn.key,
            packageName = pkg,
            mode = mode,
            title = n.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty(),
            text = n.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty(),
            // A chronometer counts from (or down to) `when`.
            timeMillis = if (mode == IslandMode.Timer || mode == IslandMode.Stopwatch) n.`when` else sbn.postTime,
            actionIntents = n.actions.orEmpty().map {
                // A null title becomes an empty string and missing remote inputs become an empty
                // list, so these fields never hold nulls.
                IslandNotificationAction(it.title?.toString().orEmpty(), it.actionIntent, it.remoteInputs.orEmpty().toList())
            },
            contentIntent = n.contentIntent,
            appName = try {
                // An app that cannot be resolved shows its package name instead.
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                pkg
            },
            progress = progressPercent(n.extras),
            largeIcon = if (mode == IslandMode.Music) runCatching { n.getLargeIcon()?.loadDrawable(this)?.toBitmap() }.getOrNull() else null,
        )
    }
}

private const val FLAG_PROMOTED_ONGOING = 0x00040000 // Notification.FLAG_PROMOTED_ONGOING (API 36)
/**
 * These channel checks apply only to packages in SYSTEM_ISLAND_PACKAGES, as islandModeOf shows.
 */
private const val SCREEN_RECORD_CHANNEL = "screen_record"
private const val TETHERING_CHANNEL = "TETHERING_STATUS"
/**
 * Notifications from these packages are treated as Bluetooth whatever their content.
 */
private val BLUETOOTH_PACKAGES = setOf("com.android.bluetooth", "com.google.android.bluetooth")

/** 0–100 for a determinate progress bar, else -1. */
internal fun progressPercent(extras: Bundle): Int {
    // Example: progress 45 of 200 gives 4500 / 200 = 22. A max of 0 or an indeterminate bar
    // returns -1 before any division.
    val max = extras.getInt(Notification.EXTRA_PROGRESS_MAX)
    if (max <= 0 || extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE)) return -1
    // The Long product avoids Int overflow for large progress values; values past max clamp to 100
    // and negatives to 0.
    return (extras.getInt(Notification.EXTRA_PROGRESS) * 100L / max).toInt().coerceIn(0, 100)
}

/**
 * The first matching branch wins, so the order sets priority. A call with a media session is
 * IncomingCall, and a download that shows a chronometer is DownloadUpload. With navigation
 * disabled, a navigation notification falls through to the later checks.
 */
internal fun islandModeOf(n: Notification, packageName: String, settings: SmartIslandSettings): IslandMode {
    val extras = n.extras
    val ongoing = n.flags and Notification.FLAG_ONGOING_EVENT != 0
    val system = packageName in NotificationFilter.SYSTEM_ISLAND_PACKAGES
    return when {
        n.category == Notification.CATEGORY_CALL -> IslandMode.IncomingCall
        extras.containsKey(Notification.EXTRA_MEDIA_SESSION) || n.category == Notification.CATEGORY_TRANSPORT -> IslandMode.Music
        system && n.channelId == SCREEN_RECORD_CHANNEL && ongoing -> IslandMode.ScreenRecording
        system && n.channelId == TETHERING_CHANNEL -> IslandMode.Hotspot
        packageName in BLUETOOTH_PACKAGES -> IslandMode.Bluetooth
        n.category == Notification.CATEGORY_NAVIGATION && settings.navigationEnabled -> IslandMode.Navigation
        progressPercent(extras) >= 0 -> IslandMode.DownloadUpload
        extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER) ->
            if (extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN)) IslandMode.Timer else IslandMode.Stopwatch
        // A live activity needs the setting plus either the promoted flag or an ongoing progress
        // or status notification; everything else is a plain Notification.
        settings.liveActivitiesEnabled && (n.flags and FLAG_PROMOTED_ONGOING != 0 ||
            ongoing && (n.category == Notification.CATEGORY_PROGRESS || n.category == Notification.CATEGORY_STATUS)) ->
            IslandMode.LiveActivity
        else -> IslandMode.Notification
    }
}
