/*
 * Drives the overlay service under Robolectric and checks its window, its foreground state, and
 * the island entries it builds from system broadcasts and the torch. Each test enables the island,
 * creates the service through a controller, waits for the overlay view to attach, and destroys the
 * service at the end. The empty compose rule lets tests find and click composables inside the
 * service's window. Because the notification repository is shared with the service, tests post
 * entries or check results through it, and `reset` clears it afterwards.
 */
package com.dortedex.smartisland.service

import android.app.PendingIntent
import android.app.RemoteInput
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.BatteryManager
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandMode
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.model.IslandNotificationAction
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class SmartIslandOverlayServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val settings = SmartIslandRepositories.settingsRepository(context)
    /**
     * This is the same repository the service reads, so entries posted here show up on the island
     * and entries the service creates can be checked here.
     */
    private val notifications = SmartIslandRepositories.notificationRepository(context)

    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun reset() {
        runBlocking { settings.setEnabled(false) }
        notifications.clearNotifications()
        notifications.setExpanded(false)
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Each of up to 300 tries first lets compose settle, then checks, then sleeps 10 ms. The
        // final assert gives a readable failure instead of a silent fall-through.
        repeat(300) {
            composeRule.waitForIdle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }

    /**
     * Returns null when no entry has this key, which is how removals are detected.
     */
    private fun entry(key: String) = notifications.notifications.value.firstOrNull { it.key == key }

    @Test
    fun overlayRunsInForegroundAndStopsWhenDisabled() {
        runBlocking { settings.setEnabled(true) }
        val controller = Robolectric.buildService(SmartIslandOverlayService::class.java).create()
        val service = controller.get()

        // The window wraps the island, so a width means the island composed from the settings.
        waitUntil { service.overlayView?.isAttachedToWindow == true && service.overlayView!!.width > 0 }
        // `running` is a companion-level flag, so it can be read without holding a service
        // reference.
        assertTrue(SmartIslandOverlayService.running.value)
        assertNotNull(shadowOf(service).lastForegroundNotification)

        runBlocking { settings.setEnabled(false) }
        // Turning the setting off while the service runs must make the service stop itself.
        waitUntil { shadowOf(service).isStoppedBySelf }
        controller.destroy()
        // The flag only turns false once the service is destroyed.
        assertFalse(SmartIslandOverlayService.running.value)
    }

    @Test
    fun systemStateBecomesIslandEntries() {
        runBlocking { settings.setEnabled(true) }
        // Sent as a sticky broadcast before the service is created, so the battery state is
        // available to it as soon as it registers.
        context.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 42))
        val controller = Robolectric.buildService(SmartIslandOverlayService::class.java).create()

        waitUntil { entry(SmartIslandOverlayService.KEY_BATTERY) != null }
        assertEquals(IslandMode.Battery, entry(SmartIslandOverlayService.KEY_BATTERY)!!.mode)
        // With EXTRA_SCALE fixed at 100 by `battery`, a level of 42 becomes progress 42.
        assertEquals(42, entry(SmartIslandOverlayService.KEY_BATTERY)!!.progress)
        context.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 41))
        // A discharging status with no plug source removes the charging entry.
        waitUntil { entry(SmartIslandOverlayService.KEY_BATTERY) == null }

        // Hotspot: wifi_state 13 is enabled, 11 disabled.
        val hotspot = Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
        // The same Intent is reused; putExtra overwrites wifi_state, so the second send carries
        // only 11.
        context.sendBroadcast(hotspot.putExtra("wifi_state", 13))
        waitUntil { entry(SmartIslandOverlayService.KEY_HOTSPOT)?.mode == IslandMode.Hotspot }
        context.sendBroadcast(hotspot.putExtra("wifi_state", 11))
        waitUntil { entry(SmartIslandOverlayService.KEY_HOTSPOT) == null }

        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        // Bluetooth keys include the device address, so each connected device gets its own entry.
        val bluetoothKey = SmartIslandOverlayService.KEY_BLUETOOTH + device.address
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        waitUntil { entry(bluetoothKey)?.mode == IslandMode.Bluetooth }
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        waitUntil { entry(bluetoothKey) == null }

        val cameras = context.getSystemService(CameraManager::class.java)!!
        // A camera with id "0" has to exist before setTorchMode can switch its torch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        cameras.setTorchMode("0", true)
        waitUntil { entry(SmartIslandOverlayService.KEY_FLASHLIGHT)?.mode == IslandMode.Flashlight }
        cameras.setTorchMode("0", false)
        waitUntil { entry(SmartIslandOverlayService.KEY_FLASHLIGHT) == null }
        controller.destroy()
    }

    @Test
    fun openReplyRowMakesTheWindowFocusable() {
        runBlocking { settings.setEnabled(true) }
        val controller = Robolectric.buildService(SmartIslandOverlayService::class.java).create()
        val service = controller.get()
        waitUntil { service.overlayView?.isAttachedToWindow == true }
        // FLAG_MUTABLE is used because a PendingIntent that carries RemoteInput results has to be
        // mutable so the reply text can be filled in.
        val reply = PendingIntent.getBroadcast(context, 0, Intent("reply"), PendingIntent.FLAG_MUTABLE)
        val action = IslandNotificationAction("回复", reply, listOf(RemoteInput.Builder("text").build()))
        // The action carries a RemoteInput, which makes it a reply action that can open a text
        // row.
        notifications.postNotification(IslandNotification("chat", "com.example", IslandMode.Notification, "小明", "在吗", actionIntents = listOf(action)))
        notifications.setExpanded(true)
        // True while FLAG_NOT_FOCUSABLE is set on the overlay window's layout params.
        fun notFocusable() = (service.overlayView!!.layoutParams as WindowManager.LayoutParams).flags and
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0

        // Opening the reply row must clear FLAG_NOT_FOCUSABLE so the window can take focus.
        composeRule.onNodeWithText("回复").performClick()
        assertFalse(notFocusable())
        // Collapsing the island must set the flag back, so the overlay stops taking focus.
        notifications.setExpanded(false)
        composeRule.waitForIdle()
        assertTrue(notFocusable())
        controller.destroy()
    }

    @Test
    fun timerPausedOnTheIslandStaysPausedAfterCollapsing() {
        runBlocking { settings.setEnabled(true) }
        val controller = Robolectric.buildService(SmartIslandOverlayService::class.java).create()
        waitUntil { controller.get().overlayView?.isAttachedToWindow == true }
        // A timer ending 240 s from now.
        notifications.postNotification(IslandNotification("tea", "com.example", IslandMode.Timer, "泡茶", "", timeMillis = System.currentTimeMillis() + 240_000))
        notifications.setExpanded(true)

        composeRule.onNodeWithContentDescription("暂停").performClick()
        // After the pause button is clicked, the repository entry's text holds the frozen readout,
        // and the island must show the same text.
        val readout = notifications.notifications.value.single().text
        composeRule.onNodeWithText(readout).assertExists()
        notifications.setExpanded(false)
        composeRule.waitForIdle()
        Thread.sleep(1_500) // the island reads the wall clock
        notifications.setExpanded(true)
        composeRule.onNodeWithText("已暂停").assertExists()
        // After a 1.5 s wait the readout must not have advanced, which shows the pause survived
        // collapsing.
        composeRule.onNodeWithText(readout).assertExists()
        controller.destroy()
    }

    /**
     * EXTRA_SCALE is always 100, so `level` reads as a percentage.
     */
    private fun battery(status: Int, plugged: Int, level: Int) = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_STATUS, status)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
        .putExtra(BatteryManager.EXTRA_LEVEL, level)
        .putExtra(BatteryManager.EXTRA_SCALE, 100)
}
