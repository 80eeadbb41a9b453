/*
 * Exposes the singleton repositories to code without injection, by looking up an entry point on
 * the application component.
 */
package com.dortedex.smartisland.di

import android.content.Context
import com.dortedex.smartisland.data.INotificationHistoryRepository
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/** Lets code that Hilt does not inject (composables, gesture handlers) reach the shared repositories. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SmartIslandRepositoriesEntryPoint {
    fun notificationRepository(): INotificationRepository
    fun notificationHistoryRepository(): INotificationHistoryRepository
    fun settingsRepository(): SmartIslandSettingsRepository
}

object SmartIslandRepositories {
    /**
     * Any Context works because the lookup always uses its application context; each call repeats
     * the lookup but gets the same singleton repositories.
     */
    private fun entryPoint(context: Context) =
        EntryPointAccessors.fromApplication(context.applicationContext, SmartIslandRepositoriesEntryPoint::class.java)

    fun notificationRepository(context: Context): INotificationRepository = entryPoint(context).notificationRepository()

    fun notificationHistoryRepository(context: Context): INotificationHistoryRepository =
        entryPoint(context).notificationHistoryRepository()

    fun settingsRepository(context: Context): SmartIslandSettingsRepository = entryPoint(context).settingsRepository()
}
