package com.dortedex.smartisland.ui

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.delay

/**
 * Marks the press as a long-hold once 300 ms have elapsed.
 *
 * Called from a coroutine launched at the start of [islandGestures] so that
 * after the threshold the [isHoldRegistered] flag is set to `true` and a
 * haptic vibration is triggered. This allows the gesture handler to distinguish
 * a held swipe-up (which dismisses ALL notifications) from a quick swipe-up
 * (which dismisses the current notification).
 *
 * @param isHoldRegistered An [AtomicBoolean] that is set to `true` once the hold
 * threshold is exceeded.
 * @param context Android context used for triggering the haptic vibration.
 */
internal suspend fun holdRegistration(
    isHoldRegistered: AtomicBoolean,
    context: Context
) {
    // delay is cancellable, so if holdJob is cancelled before 300 ms the flag stays false and no
    // vibration fires.
    delay(300L)
    // The flag is set before the haptic call, so it is already true when the user feels the buzz.
    isHoldRegistered.set(true)
    triggerHapticVibration(context)
}
