/*
 * Adapts a preferences flow into a settings flow without adding any buffering of its own.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsMappingFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SmartIslandSettingsRepository
) : Flow<SmartIslandSettings> {
    override suspend fun collect(
        collector: FlowCollector<SmartIslandSettings>
    ) {
        // Each collect call collects upstream again, with its own SettingsMapCollector wrapping
        // this collector.
        upstream.collect(
            SettingsMapCollector(
                collector,
                repository
            )
        )
    }
}
