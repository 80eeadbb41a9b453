/*
 * Checks retention in NotificationHistoryRepository. Entries come back newest first, entries older
 * than the given number of hours are dropped, and the drop persists across new instances.
 */
package com.dortedex.smartisland.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationHistoryRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    // Each read goes through a new instance, as after a restart.
    private fun stored(hours: Int) = runBlocking { NotificationHistoryRepository(context).entries(hours).first().map { it.appName } }

    @Test
    fun entriesOlderThanRetentionAreDroppedOnReadAndRecord() = runBlocking {
        val now = System.currentTimeMillis()
        val repository = NotificationHistoryRepository(context)
        repository.record(NotificationHistoryEntry("a", "A", now - 180 * 60_000L), 24)
        repository.record(NotificationHistoryEntry("b", "B", now - 90 * 60_000L), 24)
        repository.record(NotificationHistoryEntry("c", "C", now), 24)
        assertEquals(listOf("C", "B", "A"), stored(24))

        // A 2-hour window cuts A at 180 minutes but keeps B at 90. The repeated 24-hour read then
        // shows that A was removed from storage, not just filtered out.
        assertEquals(listOf("C", "B"), stored(2))
        assertEquals(listOf("C", "B"), stored(24))

        // Recording with 1-hour retention drops B, which is 90 minutes old. D comes before C even
        // though both carry the same timestamp.
        repository.record(NotificationHistoryEntry("d", "D", now), 1)
        assertEquals(listOf("D", "C"), stored(24))
    }
}
