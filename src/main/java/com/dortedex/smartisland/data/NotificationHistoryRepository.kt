package com.dortedex.smartisland.data

import android.content.Context
import javax.inject.Inject

// PLACEHOLDER (listener helper replaces this file)
class NotificationHistoryRepository @Inject constructor(context: Context) : INotificationHistoryRepository
