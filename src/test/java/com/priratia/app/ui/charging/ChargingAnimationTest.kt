/*
 * Checks the charging animation from both ends. Plugging in power while the island service runs
 * must post a notification whose full-screen intent opens ChargingAnimationActivity. The activity
 * must show the battery level while charging and finish once charging stops. Battery state comes
 * from a sticky ACTION_BATTERY_CHANGED broadcast with level 42 of scale 100, which the activity is
 * expected to show as 42%. An empty compose rule is used because ActivityScenario, not the rule,
 * launches the activity.
 */
package com.priratia.app.ui.charging

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.service.SmartIslandOverlayService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChargingAnimationTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * Sticky, so a receiver registered after the send still gets the latest battery state at once.
     */
    private fun battery(status: Int) = context.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, status)
    )

    @Test
    fun powerConnectedPostsFullScreenIntentForTheAnimation() {
        // The running island registers the receiver; the manifest doesn't.
        val settings = SmartIslandRepositories.settingsRepository(context)
        // Enabled before the service is created and set back to false at the end, so the stored
        // setting does not leak into other tests.
        runBlocking { settings.setEnabled(true) }
        val service = Robolectric.buildService(SmartIslandOverlayService::class.java).create()
        context.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        // Runs the queued main-looper work so the broadcast is handled and the notification posted
        // before the checks.
        ShadowLooper.idleMainLooper()
        val nm = context.getSystemService(NotificationManager::class.java)!!
        val notification = shadowOf(nm).getNotification(PowerConnectionReceiver.NOTIFICATION_ID)
        // The PendingIntent shadow returns the Intent it was built from, whose component names the
        // activity to launch.
        val target = shadowOf(notification.fullScreenIntent).savedIntent.component
        assertEquals(ChargingAnimationActivity::class.java.name, target?.className)
        // The service's foreground notification must still be among the posted notifications next
        // to the charging one.
        assertTrue(shadowOf(nm).allNotifications.contains(shadowOf(service.get()).lastForegroundNotification))
        runBlocking { settings.setEnabled(false) }
        service.destroy()
    }

    @Test
    fun showsTheLevelWhileChargingAndFinishesWhenChargingStops() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING)
        ActivityScenario.launch(ChargingAnimationActivity::class.java).use { scenario ->
            composeRule.onNodeWithText("42%").assertExists()
            scenario.onActivity { assertFalse(it.isFinishing) }
            battery(BatteryManager.BATTERY_STATUS_DISCHARGING)
            // Advances the compose clock 2.5 seconds past the discharging broadcast, which the
            // test expects to cover any delay before the activity finishes.
            composeRule.mainClock.advanceTimeBy(2_500)
            composeRule.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }
}
