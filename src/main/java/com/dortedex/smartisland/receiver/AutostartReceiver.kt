/*
 * Injection runs first in onReceive, and any broadcast other than boot completed is ignored.
 * goAsync keeps the broadcast open while the stored settings are read on an IO coroutine.
 */
package com.dortedex.smartisland.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import com.dortedex.smartisland.service.SmartIslandOverlayService
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Starts the island after a reboot when it was enabled. */
@AndroidEntryPoint
class AutostartReceiver : BroadcastReceiver() {
    @Inject lateinit var settingsRepository: SmartIslandSettingsRepository

    override fun onReceive(context: Context, intent: Intent) {
        (BroadcastReceiverComponentManager.generatedComponent(context) as AutostartReceiver_GeneratedInjector)
            .injectAutostartReceiver(this)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // Without goAsync the process may be stopped once onReceive returns, before the read
        // finishes; finish sits in finally so it runs even if reading or starting throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // first() takes one snapshot of the stored settings, then stops collecting.
                if (settingsRepository.settings.first().enabled) SmartIslandOverlayService.start(context)
            } finally {
                pending.finish()
            }
        }
    }
}
