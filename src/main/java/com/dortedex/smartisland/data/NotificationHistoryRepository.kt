/*
 * Every operation goes through edit. Under one lock, edit reads the file, applies a change, drops
 * entries past the retention window or the size cap, and writes back only if the list differs.
 * Observing the history is itself an edit with no change, so expired entries are also removed from
 * disk then. A shared counter is bumped on each real write, and every entries flow re-reads on
 * each bump.
 */
package com.dortedex.smartisland.data

import android.content.Context
import android.util.AtomicFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps the history in a JSON file in filesDir. The file is the only state, so any number of
 * instances can share it; writes are serialised process-wide.
 */
class NotificationHistoryRepository @Inject constructor(@ApplicationContext context: Context) :
    INotificationHistoryRepository {
    /**
     * AtomicFile writes to a new file and swaps it in on finish, so a crash during a write leaves
     * the previous history readable.
     */
    private val file = AtomicFile(File(context.filesDir, "notification_history.json"))

    /**
     * Pruning here may write and bump the counter; that causes one more read, which finds nothing
     * to drop and stops.
     */
    override fun entries(retentionHours: Int): Flow<List<NotificationHistoryEntry>> =
        changes.map { edit(retentionHours) { it } }.flowOn(Dispatchers.IO)

    override suspend fun record(entry: NotificationHistoryEntry, retentionHours: Int) {
        edit(retentionHours) { listOf(entry) + it }
    }

    override suspend fun deleteApp(packageName: String) {
        edit(null) { list -> list.filter { it.packageName != packageName } }
    }

    private suspend fun edit(
        retentionHours: Int?,
        change: (List<NotificationHistoryEntry>) -> List<NotificationHistoryEntry>,
    ): List<NotificationHistoryEntry> = withContext(Dispatchers.IO) {
        synchronized(lock) {
            val before = read()
            // Example: 24 hours gives now minus 86,400,000 ms, and the Long multiply keeps large
            // hour counts from overflowing Int. A null retention gives Long.MIN_VALUE, which keeps
            // entries of every age.
            val cutoff = retentionHours?.let { System.currentTimeMillis() - it * 3_600_000L } ?: Long.MIN_VALUE
            // record prepends, so the list runs newest first and take keeps the newest 2000.
            val after = change(before).filter { it.timeMillis >= cutoff }.take(MAX_ENTRIES)
            // List equality compares element by element; skipping equal results avoids writes and
            // counter bumps that would keep every flow re-reading.
            if (after != before) {
                write(after)
                changes.update { it + 1 }
            }
            after
        }
    }

    /**
     * A missing file and unparsable JSON both read as an empty history.
     */
    private fun read(): List<NotificationHistoryEntry> = try {
        val array = JSONArray(String(file.readFully()))
        List(array.length()) { i ->
            val o = array.getJSONObject(i)
            NotificationHistoryEntry(o.getString("package"), o.getString("app"), o.getLong("time"))
        }
    } catch (e: IOException) {
        emptyList()
    } catch (e: JSONException) {
        emptyList()
    }

    private fun write(entries: List<NotificationHistoryEntry>) {
        val array = JSONArray()
        entries.forEach { array.put(JSONObject().put("package", it.packageName).put("app", it.appName).put("time", it.timeMillis)) }
        val out = file.startWrite()
        try {
            out.write(array.toString().toByteArray())
            file.finishWrite(out)
        } catch (e: IOException) {
            file.failWrite(out)
        }
    }

    private companion object {
        const val MAX_ENTRIES = 2000
        val lock = Any()
        // Bumped on every write, so the flows of all instances re-read the file.
        val changes = MutableStateFlow(0)
    }
}
