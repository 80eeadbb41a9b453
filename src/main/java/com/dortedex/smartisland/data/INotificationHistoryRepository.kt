/*
 * Contract for notification history: an entry holds app and time, the entries flow is cut by
 * retention, recording also prunes, and deletion works per app.
 */
package com.dortedex.smartisland.data

import kotlinx.coroutines.flow.Flow

/** One posted notification as the history keeps it: which app, and when. */
data class NotificationHistoryEntry(
    val packageName: String,
    val appName: String,
    val timeMillis: Long,
)

/** Posted notifications kept on disk for a limited number of hours. */
interface INotificationHistoryRepository {
    /** Entries younger than [retentionHours], newest first; emits again after every change. */
    fun entries(retentionHours: Int): Flow<List<NotificationHistoryEntry>>

    /** Stores [entry] and drops entries older than [retentionHours]. */
    suspend fun record(entry: NotificationHistoryEntry, retentionHours: Int)

    /**
     * Removes every entry of [packageName], whatever its age.
     */
    suspend fun deleteApp(packageName: String)
}
