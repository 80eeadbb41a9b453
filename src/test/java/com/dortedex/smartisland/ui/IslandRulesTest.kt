/*
 * Unit checks on the notification repository's list and selection rules and on the timer time
 * formatter. The repository is created fresh here rather than taken from the shared provider, so
 * no cleanup is needed.
 */
package com.dortedex.smartisland.ui

import com.dortedex.smartisland.data.NotificationRepository
import com.dortedex.smartisland.model.IslandMode
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.util.TimerStopwatchParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IslandRulesTest {
    /**
     * Every entry uses the same package and plain notification mode. Only the key and title vary.
     */
    private fun entry(key: String, title: String = key) = IslandNotification(key, "com.example", IslandMode.Notification, title, "")

    @Test
    fun repositoryReplacesByKeyRemovesClearsAndKeepsSelectionInRange() {
        val repository = NotificationRepository()
        repository.postNotification(entry("a"))
        repository.postNotification(entry("b"))
        // Entries go to the front, so after a and b the list is [b, a]. Reposting a replaces its
        // title and moves it back to the front, giving [a, b].
        repository.postNotification(entry("a", "新"))
        assertEquals(listOf("a", "b"), repository.notifications.value.map { it.key })
        assertEquals("新", repository.notifications.value.first().title)

        // The index is clamped to the last valid index. With two entries, 5 becomes 1 and -3
        // becomes 0.
        repository.selectIndex(5)
        assertEquals(1, repository.selectedIndex.value)
        repository.selectIndex(-3)
        assertEquals(0, repository.selectedIndex.value)

        repository.selectIndex(1)
        repository.removeNotification("b")
        assertEquals(listOf("a"), repository.notifications.value.map { it.key })
        // Removing the selected last entry pulls the selection back into range, from 1 to 0.
        assertEquals(0, repository.selectedIndex.value)

        repository.clearNotifications()
        assertEquals(emptyList<IslandNotification>(), repository.notifications.value)
        assertEquals(0, repository.selectedIndex.value)
    }

    @Test
    fun formatTimePadsMinutesAndAddsHours() {
        // Negative seconds clamp to zero.
        assertEquals("00:00", TimerStopwatchParser.formatTime(-5))
        assertEquals("01:05", TimerStopwatchParser.formatTime(65))
        // 3665 s is 1 h 1 min 5 s. The hour is not padded, but minutes and seconds are.
        assertEquals("1:01:05", TimerStopwatchParser.formatTime(3665))
    }
}
