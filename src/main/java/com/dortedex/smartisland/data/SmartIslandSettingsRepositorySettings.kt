package com.dortedex.smartisland.data

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

// Read failures fall back to empty preferences (and thus defaults); other errors propagate.
internal suspend fun FlowCollector<Preferences>.emitDefaultsOnReadError(error: Throwable) {
    // Only IOException is absorbed, so cancellation and other failures still propagate.
    if (error is IOException) {
        Log.e("SmartIslandSettings", "Unable to read settings; using safe defaults", error)
        // With empty preferences every key reads as missing, so each setting takes its default.
        emit(emptyPreferences())
    } else throw error
}
