/*
 * Application that owns the app-wide dependency component and injects its own fields from it at
 * start-up.
 */
package com.dortedex.smartisland

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

@HiltAndroidApp
class SmartIslandApp : Application(), GeneratedComponentManagerHolder {
    /**
     * The manager builds the component through SmartIslandComponents on first request and reuses
     * it afterwards.
     */
    private val componentManager = ApplicationComponentManager { SmartIslandComponents.create(this) }

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Fields are injected before super.onCreate, so they are ready for anything the startup
     * triggers.
     */
    override fun onCreate() {
        (generatedComponent() as SmartIslandApp_GeneratedInjector).injectSmartIslandApp(this)
        super.onCreate()
    }
}
