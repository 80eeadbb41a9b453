/*
 * Writes a fixed color to the settings repository for each of thirteen island features, one
 * suspending setter after another, in a single call.
 */
package com.dortedex.smartisland.ui.sections

import com.dortedex.smartisland.data.SmartIslandSettingsRepository

suspend fun applyAllColors(repository: SmartIslandSettingsRepository) {
    // Several values repeat across features; battery and navigation, for example, get the same
    // literal.
    repository.setBatteryColor(0xFF10B981)
    repository.setNotificationDotColor(0xFF38BDF8)
    repository.setMusicVisualizerColor(0xFFFF6B9A)
    repository.setHotspotColor(0xFFF59E0B)
    repository.setCallColor(0xFF22C55E)
    repository.setLiveActivityColor(0xFF8B5CF6)
    repository.setTransferColor(0xFF06B6D4)
    repository.setNavigationColor(0xFF10B981)
    repository.setBluetoothColor(0xFF38BDF8)
    repository.setFlashlightColor(0xFFF59E0B)
    repository.setScreenRecordingColor(0xFFEF4444)
    repository.setTimerColor(0xFFF59E0B)
    repository.setStopwatchColor(0xFF06B6D4)
}
