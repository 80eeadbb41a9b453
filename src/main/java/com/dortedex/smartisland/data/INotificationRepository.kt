/*
 * Shared island state: the entry list, the selected entry, the expanded flag, and a counter that
 * restarts the collapse countdown.
 */
package com.dortedex.smartisland.data

import com.dortedex.smartisland.model.IslandNotification
import kotlinx.coroutines.flow.StateFlow

/** The island's current entries and view state, shared by the services and the UI. */
interface INotificationRepository {
    /** Current entries, newest first. */
    val notifications: StateFlow<List<IslandNotification>>
    /**
     * Index into [notifications]; the in-memory implementation keeps it between 0 and size minus
     * 1, and at 0 when empty.
     */
    val selectedIndex: StateFlow<Int>
    val isExpanded: StateFlow<Boolean>
    /** Bumped by [resetTimer]; the overlay restarts its auto-collapse countdown on each change. */
    val timerResets: StateFlow<Long>

    /**
     * Adds the entry, or replaces the one with the same key.
     */
    fun postNotification(notification: IslandNotification)
    fun removeNotification(key: String)
    fun clearNotifications()
    fun selectIndex(index: Int)
    fun setExpanded(expanded: Boolean)
    fun resetTimer()
}
