package com.dortedex.smartisland.data

// PLACEHOLDER (listener helper replaces this file)
interface INotificationHistoryRepository
