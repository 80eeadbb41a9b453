/*
 * Drives the real main screen end to end. On first launch the welcome dialog shows, dismissing it
 * persists a flag, and the enable switch writes the setting and starts or stops the overlay
 * service. A second launch must skip the dialog. The test reads the same settings repository the
 * activity uses and checks both the stored values and the service intents Robolectric records.
 */
package com.dortedex.smartisland

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.service.SmartIslandOverlayService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class MainScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is the instance the activity receives from SmartIslandRepositories, so values the
     * screen writes are visible here.
     */
    private val settings = SmartIslandRepositories.settingsRepository(app)

    /**
     * The rule is empty because ActivityScenario launches the activity; the rule only finds
     * whatever Compose content is on screen.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * Runs both before and after each test, so the dialog shows again, the island starts off, and
     * no state leaks into later tests that share the store.
     */
    @Before
    @After
    fun reset() = runBlocking {
        settings.setEnabled(false)
        settings.setWelcomeDialogShown(false)
    }

    @Test
    fun welcomeDialogShowsOnceAndTheSwitchStartsAndStopsTheIsland() {
        val description = app.getString(R.string.app_description)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The description text marks the dialog: present means it is shown, absent means it
            // was dismissed.
            composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText(description).fetchSemanticsNodes().isNotEmpty() }
            composeRule.onNodeWithText("开始使用").performClick()
            // Checks persistence separately from the dialog closing, so a dialog that closes
            // without writing the flag still fails the test.
            composeRule.waitUntil(5_000) { runBlocking { settings.settings.first().welcomeDialogShown } }
            composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText(description).fetchSemanticsNodes().isEmpty() }

            // The switch is the toggleable node whose sibling carries the enable label, which
            // tells it apart from any other toggle on screen.
            val enable = composeRule.onNode(isToggleable() and hasEnableLabel())
            enable.performClick()
            composeRule.waitUntil(5_000) { runBlocking { settings.settings.first().enabled } }
            // nextStartedService removes the intent it returns, so this start cannot be seen again
            // by a later check.
            assertEquals(SmartIslandOverlayService::class.java.name, awaitIntent { shadowOf(app).nextStartedService }?.component?.className)

            enable.performClick()
            composeRule.waitUntil(5_000) { runBlocking { !settings.settings.first().enabled } }
            assertEquals(SmartIslandOverlayService::class.java.name, awaitIntent { shadowOf(app).nextStoppedService }?.component?.className)
        }
        // A second start finds the flag and shows no dialog.
        ActivityScenario.launch(MainActivity::class.java).use {
            composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText(app.getString(R.string.enable_smart_island)).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(composeRule.onAllNodesWithText(description).fetchSemanticsNodes().isEmpty())
            // Still false, because the second click turned it off and reset does not run between
            // the two launches.
            assertFalse(runBlocking { settings.settings.first().enabled })
        }
    }

    /** The switch starts or stops the service on the main thread after the setting is written, so the test waits for it. */
    private fun awaitIntent(next: () -> Intent?): Intent? {
        var intent: Intent? = null
        // Polls for up to five seconds. A null result keeps the wait going, and running out of
        // time throws from waitUntil.
        composeRule.waitUntil(5_000) { intent = next(); intent != null }
        return intent
    }

    private fun hasEnableLabel() = hasAnySibling(hasText(app.getString(R.string.enable_smart_island)))
}
