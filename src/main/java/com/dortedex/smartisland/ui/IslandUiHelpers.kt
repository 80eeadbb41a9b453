/*
 * Helpers for the island's touch feedback: a 30 ms one-shot vibration at the device's default
 * strength, and a click modifier that scales its content while pressed.
 */
package com.dortedex.smartisland.ui

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer

/** A short tick; devices without a vibrator stay silent. */
internal fun triggerHapticVibration(context: Context) {
    val vibrator = context.getSystemService(Vibrator::class.java) ?: return
    // hasVibrator guards devices that return a Vibrator service but have no vibrator.
    if (vibrator.hasVibrator()) vibrator.vibrate(VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE))
}

/** Clickable that shrinks slightly while pressed. */
fun Modifier.bounceClick(onClick: () -> Unit): Modifier = composed {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Animates to 90% size while pressed and back to full size on release. indication null drops
    // the ripple, so the scaling is the only feedback.
    val scale by animateFloatAsState(if (pressed) 0.9f else 1f, label = "bounceClick")
    graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(interactionSource = interaction, indication = null, onClick = onClick)
}
