/*
 * Opens the main activity's notification-history section with two recorded notifications from one
 * app. It checks that the app is listed with its count, and that deleting it leaves the
 * empty-state text. The welcome-dialog flag and the app's history rows are reset afterwards
 * because the repositories are shared.
 */
package com.dortedex.smartisland.ui.sections

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.MainActivity
import com.dortedex.smartisland.data.NotificationHistoryEntry
import com.dortedex.smartisland.di.SmartIslandRepositories
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class NotificationHistorySectionTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val settings = SmartIslandRepositories.settingsRepository(context)
    private val history = SmartIslandRepositories.notificationHistoryRepository(context)

    @After
    fun tearDown() = runBlocking {
        // The flag is set during the test, so it is cleared here, together with the history rows
        // the test recorded.
        settings.setWelcomeDialogShown(false)
        history.deleteApp("com.example.chat")
    }

    private fun hasText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun listsAppsWithHistoryAndDeletesOne() {
        val now = System.currentTimeMillis()
        runBlocking {
            settings.setWelcomeDialogShown(true)
            // Two records for the same package, one a minute apart, so the section should show a
            // count of 2 for Chat.
            history.record(NotificationHistoryEntry("com.example.chat", "Chat", now - 60_000L), 24)
            history.record(NotificationHistoryEntry("com.example.chat", "Chat", now), 24)
        }
        // Waits up to 5 s for the count label, because the list fills in only after the records
        // are read.
        compose.waitUntil(5_000) { hasText("2 条通知") }
        compose.onNodeWithText("Chat").performScrollTo()

        // The delete button's content description includes the app name, so it targets the Chat
        // row.
        compose.onNodeWithContentDescription("删除 Chat").performScrollTo().performClick()
        // Deleting removes every node with the text Chat before the empty-state text is checked.
        compose.waitUntil(5_000) { !hasText("Chat") }
        compose.onNodeWithText("暂无通知记录").performScrollTo()
    }
}
