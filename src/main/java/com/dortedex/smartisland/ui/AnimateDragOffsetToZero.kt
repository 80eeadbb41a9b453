package com.dortedex.smartisland.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

/**
 * Animates the drag offset back to zero with a spring physics effect.
 *
 * Uses [Animatable] with a spring animation spec (damping = 0.5, stiffness = 1500)
 * to return the dragged element back to its original position after the user releases
 * the pointer. The animation updates [dragOffset] on every frame.
 *
 * This is a `suspend` function intended to be called from within a
 * coroutine launched in [islandGestures].
 *
 * @param dragOffset A [MutableState] holding the current drag offset in pixels.
 */
internal suspend fun animateDragOffsetToZero(dragOffset: MutableState<Float>) {
    // The spring starts from the offset where the finger let go. A damping ratio of 0.5 lets it
    // overshoot past zero before settling. The block writes each frame's value back into the
    // state.
    Animatable(dragOffset.value).animateTo(
        0f,
        animationSpec =
            spring(
                dampingRatio = 0.5f,
                stiffness = 1500f
            )
    ) { dragOffset.value = value }
}
