/*
 * Checks that a BOOT_COMPLETED broadcast starts the overlay service only when the island is
 * enabled in settings. `boot` stores the enabled flag, sends the broadcast, runs the main looper
 * so the receiver is dispatched, and then blocks until the receiver's pending result finishes.
 * Only after that does it read which service was started.
 */
package com.dortedex.smartisland.receiver

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.service.SmartIslandOverlayService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult

@RunWith(RobolectricTestRunner::class)
class AutostartReceiverTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repository = SmartIslandRepositories.settingsRepository(app)

    /**
     * The enabled flag is stored in the shared repository, so it is switched off again for other
     * test classes.
     */
    @After fun reset() = runBlocking { repository.setEnabled(false) }

    /** Delivers BOOT_COMPLETED, waits until the receiver finishes its async work, returns the started service. */
    private fun boot(enabled: Boolean): Intent? {
        runBlocking { repository.setEnabled(enabled) }
        val intent = Intent(Intent.ACTION_BOOT_COMPLETED)
        app.sendBroadcast(intent)
        // Under Robolectric, broadcasts are delivered on the main looper, so nothing reaches the
        // receiver until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        val receiver = shadowOf(app).getReceiversForIntent(intent).single { it is AutostartReceiver }
        // The future completes when the receiver's original pending result is finished. get()
        // fails with a timeout after 5 s if the receiver never finishes it.
        Shadow.extract<ShadowBroadcastPendingResult>(shadowOf(receiver).originalPendingResult).future.get(5, TimeUnit.SECONDS)
        // nextStartedService removes the intent it returns from the queue, so each call to `boot`
        // sees only the starts caused by its own broadcast.
        return shadowOf(app).nextStartedService
    }

    @Test
    fun bootStartsTheOverlayOnlyWhenEnabled() {
        assertEquals(SmartIslandOverlayService::class.java.name, boot(enabled = true)?.component?.className)
        // The first boot already consumed its started intent, so null here means the disabled boot
        // started nothing.
        assertNull(boot(enabled = false))
    }
}
