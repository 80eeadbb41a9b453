package com.dortedex.smartisland.service

import android.service.notification.NotificationListenerService
import com.dortedex.smartisland.data.INotificationHistoryRepository
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import javax.inject.Inject

// PLACEHOLDER (listener helper replaces this file)
class SmartIslandNotificationListenerService : NotificationListenerService() {
    @Inject lateinit var repository: SmartIslandSettingsRepository
    @Inject lateinit var notificationRepository: INotificationRepository
    @Inject lateinit var historyRepository: INotificationHistoryRepository
}
