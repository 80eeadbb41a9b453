package com.dortedex.smartisland.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import javax.inject.Inject

// PLACEHOLDER (island helper replaces this file)
class SmartIslandOverlayService : Service() {
    @Inject lateinit var repository: SmartIslandSettingsRepository
    @Inject lateinit var notificationRepository: INotificationRepository

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        fun start(context: Context) {
            context.startForegroundService(Intent(context, SmartIslandOverlayService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, SmartIslandOverlayService::class.java))
        }
    }
}
