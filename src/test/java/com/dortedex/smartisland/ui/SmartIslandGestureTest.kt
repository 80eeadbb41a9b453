/*
 * Checks the island's touch gestures and the expanded timer's buttons by replacing the main
 * activity's content with the composable under test. Both tests post entries to the shared
 * notification repository, and the results are read back from that repository's state.
 */
package com.dortedex.smartisland.ui

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.MainActivity
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandMode
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.ui.expanded.TimerExpanded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartIslandGestureTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * This is the same repository the composables under test read and change.
     */
    private val repository = SmartIslandRepositories.notificationRepository(ApplicationProvider.getApplicationContext())

    // Replaces MainActivity's screen with the composable under test.
    private fun show(content: @Composable () -> Unit) = composeRule.runOnUiThread { composeRule.activity.setContent(content = content) }

    private fun keys() = repository.notifications.value.map { it.key }

    @Test
    fun tapExpandsShortSwipeDismissesOneHeldSwipeDismissesAll() {
        // Posted in the order a, b, c, so c is the newest entry.
        listOf("a", "b", "c").forEach { repository.postNotification(IslandNotification(it, "com.example", IslandMode.Notification, "标题 $it", "内容")) }
        show { SmartIsland(SmartIslandSettings.default.copy(enabled = true), repository) }
        val island = composeRule.onNodeWithTag("smart_island")

        // A single tap must set the repository's expanded flag.
        island.performTouchInput { click() }
        composeRule.waitForIdle()
        assertTrue(repository.isExpanded.value)

        // Newest first: "c" is the current entry.
        island.performTouchInput { swipeUp(centerY, centerY - 150f, durationMillis = 60) }
        composeRule.waitForIdle()
        assertEquals(listOf("b", "a"), keys())
        assertTrue(repository.isExpanded.value)

        // The pointer is held down while the compose clock moves 400 ms and real time about 320
        // ms, so the following upward move counts as a held swipe.
        island.performTouchInput { down(center) }
        composeRule.mainClock.advanceTimeBy(400)
        Thread.sleep(320)
        island.performTouchInput {
            moveBy(Offset(0f, -150f))
            up()
        }
        composeRule.waitForIdle()
        // A held swipe clears every entry and also collapses the island.
        assertTrue(keys().isEmpty())
        assertFalse(repository.isExpanded.value)
    }

    @Test
    fun timerWithoutHostActionsPausesResumesAndStopsThroughTheRepository() {
        // A timer ending 90 s from now, with no host actions attached.
        val timer = IslandNotification("t", "com.example", IslandMode.Timer, "计时器", "", timeMillis = System.currentTimeMillis() + 90_000)
        repository.postNotification(timer)
        show {
            val entries by repository.notifications.collectAsState()
            // Only TimerExpanded is shown, driven by the repository's first entry, so the buttons
            // have to work through the repository alone.
            entries.firstOrNull()?.let { TimerExpanded(it, 16.dp) }
        }

        composeRule.onNodeWithContentDescription("暂停").performClick()
        // Pausing rewrites the entry's title with a paused suffix, and resuming restores the plain
        // title.
        assertEquals("计时器（已暂停）", repository.notifications.value.single().title)
        composeRule.onNodeWithContentDescription("继续").performClick()
        assertEquals("计时器", repository.notifications.value.single().title)
        composeRule.onNodeWithContentDescription("停止").performClick()
        // Stop removes the entry entirely.
        assertTrue(repository.notifications.value.isEmpty())
    }
}
