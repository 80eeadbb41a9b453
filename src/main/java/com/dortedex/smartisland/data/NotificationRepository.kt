/*
 * Holds the island state in four StateFlows that readers see only as read-only views. Every change
 * to the list clamps the selection afterwards.
 */
package com.dortedex.smartisland.data

import com.dortedex.smartisland.model.IslandNotification
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** In-memory [INotificationRepository]; one instance lives for the process. */
class NotificationRepository : INotificationRepository {
    private val _notifications = MutableStateFlow<List<IslandNotification>>(emptyList())
    private val _selectedIndex = MutableStateFlow(0)
    private val _isExpanded = MutableStateFlow(false)
    private val _timerResets = MutableStateFlow(0L)

    override val notifications: StateFlow<List<IslandNotification>> = _notifications
    override val selectedIndex: StateFlow<Int> = _selectedIndex
    override val isExpanded: StateFlow<Boolean> = _isExpanded
    override val timerResets: StateFlow<Long> = _timerResets

    override fun postNotification(notification: IslandNotification) {
        // Reposting a key moves its entry to the front without leaving a duplicate: [b, a] plus a
        // new a gives [a, b].
        _notifications.update { list -> listOf(notification) + list.filter { it.key != notification.key } }
        keepSelectionInRange()
    }

    override fun removeNotification(key: String) {
        _notifications.update { list -> list.filter { it.key != key } }
        keepSelectionInRange()
    }

    override fun clearNotifications() {
        _notifications.value = emptyList()
        _selectedIndex.value = 0
    }

    /**
     * Requests out of range are clamped: 5 with three entries selects 2, and -1 selects 0.
     */
    override fun selectIndex(index: Int) {
        _selectedIndex.value = index
        keepSelectionInRange()
    }

    override fun setExpanded(expanded: Boolean) {
        _isExpanded.value = expanded
    }

    override fun resetTimer() {
        _timerResets.update { it + 1 }
    }

    private fun keepSelectionInRange() {
        // An empty list gives the range 0..0, so the index falls to 0.
        _selectedIndex.update { it.coerceIn(0, (_notifications.value.size - 1).coerceAtLeast(0)) }
    }
}
