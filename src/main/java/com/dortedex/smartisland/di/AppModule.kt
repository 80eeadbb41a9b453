/*
 * Binds the two repository interfaces to their implementations, one instance of each for the whole
 * app.
 */
package com.dortedex.smartisland.di

import android.content.Context
import com.dortedex.smartisland.data.INotificationHistoryRepository
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.data.NotificationHistoryRepository
import com.dortedex.smartisland.data.NotificationRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Having one instance matters: the listener service writes, and the activity reads, the same
     * in-memory flows.
     */
    @Provides
    @Singleton
    fun provideNotificationRepository(): INotificationRepository = NotificationRepository()

    /**
     * Every holder of the interface gets this one instance; the file's shared lock and counter
     * would still coordinate any other instance.
     */
    @Provides
    @Singleton
    fun provideNotificationHistoryRepository(@ApplicationContext context: Context): INotificationHistoryRepository =
        NotificationHistoryRepository(context)
}
