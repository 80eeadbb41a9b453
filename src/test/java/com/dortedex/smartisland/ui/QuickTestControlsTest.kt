/*
 * Launches the main activity and checks that the music sample button posts one Music entry to the
 * shared notification repository, and that the clear button empties it. A RuleChain makes sure the
 * welcome-dialog flag is written before the activity starts and reset after it finishes.
 */
package com.dortedex.smartisland.ui

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.MainActivity
import com.dortedex.smartisland.R
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class QuickTestControlsTest {
    /**
     * The context is read through a getter, so each access fetches the application context instead
     * of storing it when the test class is created.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    // The welcome dialog is marked shown before MainActivity starts, and unmarked afterwards.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            runBlocking { SmartIslandRepositories.settingsRepository(context).setWelcomeDialogShown(true) }
        }
        override fun after() {
            runBlocking { SmartIslandRepositories.settingsRepository(context).setWelcomeDialogShown(false) }
        }
    }).around(composeRule)

    @Test
    fun sampleButtonPostsEntryAndClearRemovesIt() {
        val repository = SmartIslandRepositories.notificationRepository(context)
        val music = context.getString(R.string.btn_music)
        // Waits up to 5 s for the sample button to be composed, because the screen builds after
        // the activity starts.
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText(music).fetchSemanticsNodes().isNotEmpty() }

        // The button may be below the visible area, so it is scrolled into view before the click.
        composeRule.onNodeWithText(music).performScrollTo().performClick()
        // single() also checks that exactly one entry was posted.
        assertEquals(IslandMode.Music, repository.notifications.value.single().mode)

        composeRule.onNodeWithText(context.getString(R.string.btn_clear_test)).performScrollTo().performClick()
        assertTrue(repository.notifications.value.isEmpty())
    }
}
