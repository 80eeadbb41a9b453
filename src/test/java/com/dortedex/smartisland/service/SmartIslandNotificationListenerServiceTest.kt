/*
 * Checks how the notification listener turns status-bar notifications into island entries and
 * history records. Fake apps are installed through the shadow package manager so labels and the
 * system flag can be looked up. Settings are switched on in setUp and reset in tearDown because
 * the repositories are shared across tests. Posting is processed asynchronously, so results are
 * polled with `waitFor`. `islandModeOf` and `toIslandNotification` are also called directly to
 * cover mode selection and filtering without the service's delivery path.
 */
package com.dortedex.smartisland.service

import android.app.Notification
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.os.Vibrator
import android.service.notification.StatusBarNotification
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val CHAT = "com.example.chat"
private const val MAIL = "com.example.mail"

@RunWith(RobolectricTestRunner::class)
class SmartIslandNotificationListenerServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Settings, island entries and history all come from the same shared repositories the service
     * uses, so the service's output can be observed through them.
     */
    private val settings = SmartIslandRepositories.settingsRepository(context)
    private val island = SmartIslandRepositories.notificationRepository(context)
    private val history = SmartIslandRepositories.notificationHistoryRepository(context)

    /**
     * Both apps are installed before every test, because the service treats a package the package
     * manager does not know as ineligible (see com.example.missing).
     */
    @Before
    fun setUp() {
        install(CHAT, "Chat", system = false)
        install(MAIL, "Mail", system = false)
        runBlocking {
            settings.setEnabled(true)
            settings.setEnableNotificationHistory(true)
        }
    }

    /**
     * Clears every shared setting and entry the tests touch, including history rows for both fake
     * apps, so later tests start empty.
     */
    @After
    fun tearDown() = runBlocking {
        settings.setEnabled(false)
        settings.setEnableNotificationHistory(false)
        settings.setHideFromNotificationShade(false)
        settings.setDisabledSoundPackages(emptySet())
        island.clearNotifications()
        history.deleteApp(CHAT)
        history.deleteApp(MAIL)
    }

    /**
     * The label set here is what appears as appName on entries and history rows. FLAG_SYSTEM marks
     * the package as a system app for the eligibility checks.
     */
    private fun install(pkg: String, label: String, system: Boolean) {
        val app = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
    }

    /**
     * A small icon is set because Notification.Builder needs one to build a postable notification.
     * The channel id matters for screen-recording and hotspot detection.
     */
    private fun notification(channel: String = "c", build: Notification.Builder.() -> Unit = {}) =
        Notification.Builder(context, channel).setSmallIcon(android.R.drawable.ic_dialog_info).apply(build).build()

    /**
     * id 1, tag null, uid 10_000 and the current user are fixed, so the key differs only by
     * package. That keeps the CHAT and MAIL entries distinct.
     */
    private fun sbn(pkg: String, n: Notification = notification { setContentTitle("Alice").setContentText("Hi") }) =
        StatusBarNotification(pkg, pkg, 1, null, 10_000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis())

    private fun waitFor(condition: () -> Boolean) {
        // Polls up to 500 times at 10 ms, which is about 5 s, before failing.
        repeat(500) { if (condition()) return else Thread.sleep(10) }
        throw AssertionError("condition not met")
    }

    /**
     * Reads the island's current entry list directly, with no waiting.
     */
    private fun shows(key: String) = island.notifications.value.any { it.key == key }

    @Test
    fun postedNotificationShowsInIslandAndHistory() {
        val service = Robolectric.buildService(SmartIslandNotificationListenerService::class.java).create().get()
        val posted = sbn(CHAT)
        // Delivery is asynchronous, so the entry is checked through waitFor rather than
        // immediately.
        service.onNotificationPosted(posted)

        waitFor { shows(posted.key) }
        val entry = island.notifications.value.single()
        assertEquals(listOf("Alice", "Hi", "Chat", IslandMode.Notification), listOf(entry.title, entry.text, entry.appName, entry.mode))
        // The history row is written separately from the island entry, so it is polled on its own.
        waitFor { runBlocking { history.entries(24).first() }.any { it.packageName == CHAT && it.appName == "Chat" } }

        service.onNotificationRemoved(posted)
        waitFor { !shows(posted.key) }
    }

    @Test
    fun modeFollowsCategoryExtrasAndPackage() {
        val on = SmartIslandSettings.default
        // Passes the test package as the posting app unless another one is given, and starts from
        // the default settings.
        fun mode(pkg: String = CHAT, s: SmartIslandSettings = on, channel: String = "c", build: Notification.Builder.() -> Unit = {}) =
            islandModeOf(notification(channel, build), pkg, s)

        assertEquals(IslandMode.IncomingCall, mode { setCategory(Notification.CATEGORY_CALL) })
        assertEquals(IslandMode.Music, mode { setCategory(Notification.CATEGORY_TRANSPORT) })
        assertEquals(IslandMode.Navigation, mode { setCategory(Notification.CATEGORY_NAVIGATION) })
        // The navigation category only yields Navigation mode while navigationEnabled is on. With
        // it off, the same notification falls back to a plain notification.
        assertEquals(IslandMode.Notification, mode(s = on.copy(navigationEnabled = false)) { setCategory(Notification.CATEGORY_NAVIGATION) })
        // A determinate progress bar, for example 50 of 200, selects DownloadUpload. An
        // indeterminate bar (line below) does not.
        assertEquals(IslandMode.DownloadUpload, mode { setProgress(200, 50, false) })
        assertEquals(IslandMode.Notification, mode { setProgress(100, 0, true) })
        // Chronometer direction picks the mode: counting down gives Timer, and counting up (the
        // next case) gives Stopwatch.
        assertEquals(IslandMode.Timer, mode { setUsesChronometer(true).setChronometerCountDown(true) })
        assertEquals(IslandMode.Stopwatch, mode { setUsesChronometer(true) })
        // An ongoing notification in the status category is a LiveActivity only while
        // liveActivitiesEnabled is on.
        assertEquals(IslandMode.LiveActivity, mode { setOngoing(true).setCategory(Notification.CATEGORY_STATUS) })
        assertEquals(IslandMode.Notification, mode(s = on.copy(liveActivitiesEnabled = false)) { setOngoing(true).setCategory(Notification.CATEGORY_STATUS) })
        // The screen_record channel counts only from com.android.systemui. The same channel from
        // CHAT stays a plain notification.
        assertEquals(IslandMode.ScreenRecording, mode("com.android.systemui", channel = "screen_record") { setOngoing(true) })
        assertEquals(IslandMode.Notification, mode(CHAT, channel = "screen_record") { setOngoing(true) })
        assertEquals(IslandMode.Hotspot, mode("com.android.networkstack.tethering", channel = "TETHERING_STATUS"))
        // The Bluetooth package wins over its determinate progress bar, so this is Bluetooth, not
        // DownloadUpload.
        assertEquals(IslandMode.Bluetooth, mode("com.android.bluetooth") { setProgress(100, 10, false) })
        assertEquals(IslandMode.Notification, mode())
    }

    @Test
    fun skipsOwnDisabledIneligibleAndEverythingWhileOff() {
        val service = Robolectric.buildService(SmartIslandNotificationListenerService::class.java).create().get()
        val on = SmartIslandSettings.default.copy(enabled = true)
        install("com.example.daemon", "Daemon", system = true)
        install("com.android.bluetooth", "Bluetooth", system = true)

        assertNotNull(service.toIslandNotification(sbn(CHAT), on))
        assertNotNull(service.toIslandNotification(sbn("com.android.bluetooth"), on))
        assertNull(service.toIslandNotification(sbn(CHAT), on.copy(enabled = false)))
        assertNull(service.toIslandNotification(sbn(context.packageName), on))
        assertNull(service.toIslandNotification(sbn(CHAT), on.copy(disabledNotificationPackages = setOf(CHAT))))
        assertNull(service.toIslandNotification(sbn("com.example.daemon"), on))
        assertNull(service.toIslandNotification(sbn("com.example.missing"), on))
        assertNull(service.toIslandNotification(sbn(CHAT, notification { setGroup("g").setGroupSummary(true) }), on))
    }

    @Test
    fun hiddenShadeCopyKeepsIslandEntryAndSoundDisabledAppStaysSilent() {
        runBlocking {
            settings.setHideFromNotificationShade(true)
            settings.setDisabledSoundPackages(setOf(CHAT))
        }
        val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
        val service = Robolectric.buildService(SmartIslandNotificationListenerService::class.java).create().get()
        val chat = sbn(CHAT)
        service.onNotificationPosted(chat)
        waitFor { shows(chat.key) }
        // CHAT is in the sound-disabled set, so posting it must not start the shadow vibrator.
        assertFalse(vibrator.isVibrating)

        // The cancelled shade copy comes back as a removal; the island keeps the entry.
        service.onNotificationRemoved(chat)
        val mail = sbn(MAIL)
        service.onNotificationPosted(mail)
        waitFor { shows(mail.key) }
        // MAIL is not sound-disabled, so its post does vibrate. CHAT's entry is still on the
        // island after its removal callback.
        assertTrue(vibrator.isVibrating)
        assertTrue(shows(chat.key))
    }
}
