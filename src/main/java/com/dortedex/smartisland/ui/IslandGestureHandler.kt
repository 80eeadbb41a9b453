package com.dortedex.smartisland.ui

import android.content.Context
import android.util.DisplayMetrics

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange

import com.dortedex.smartisland.di.SmartIslandRepositories

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles all pointer/touch gestures for the dynamic island component.
 *
 * This extension function on [AwaitPointerEventScope] implements a
 * gesture detector that responds differently depending on whether the island
 * is in collapsed or expanded state.
 *
 * ## Collapsed State
 * - **Tap**: Toggles the island.
 *
 * ## Expanded State
 * - **Swipe up** (< -35 dp), released within 300 ms: Dismiss the current notification.
 * - **Swipe up** + long-press hold: Dismiss ALL notifications.
 * - **Swipe down** (> 35 dp): Open the floating overlay window.
 * - **Tap**: Reset the auto-collapse timer.
 *
 * ## Drag Mechanics
 * The vertical drag offset is clamped to ±100 dp so it never flies off-screen,
 * and springs back to zero once the gesture ends.
 *
 * @param scope The coroutine scope used for launching the hold job and animations.
 * @param displayMetrics Screen metrics used to convert between dp and pixels.
 * @param context Android context forwarded to [holdRegistration] for haptic feedback.
 * @param currentExpanded State indicating the current expanded state.
 * @param dragOffset Mutable state holding the current vertical drag offset in pixels.
 * @param currentOnDismissAll State holding the callback for dismissing all notifications.
 * @param currentOnDismiss State holding the callback for dismissing the current notification.
 * @param currentOnOpenFloatingWindow State holding the callback for opening the floating overlay.
 * @param currentOnToggle State holding the callback for toggling the island expansion.
 */
internal suspend fun AwaitPointerEventScope.islandGestures(
    scope: CoroutineScope,
    displayMetrics: DisplayMetrics,
    context: Context,
    currentExpanded: State<Boolean>,
    dragOffset: MutableState<Float>,
    currentOnDismissAll: State<() -> Unit>,
    currentOnDismiss: State<() -> Unit>,
    currentOnOpenFloatingWindow: State<() -> Unit>,
    currentOnToggle: State<() -> Unit>
) {
    // requireUnconsumed = false lets a press that a child already consumed still start this
    // gesture.
    val down = awaitFirstDown(requireUnconsumed = false)
    // This is wall-clock time. The release check compares it against the same 300 ms used by
    // holdRegistration.
    val startTime = System.currentTimeMillis()
    // The flag is shared with the hold coroutine and starts false on every new press.
    val isHoldRegistered = AtomicBoolean(false)

    // Launch a concurrent coroutine to detect long-press (hold) independently
    // from other gestures. After the hold threshold, the flag is set and haptic
    // feedback is triggered.
    val holdJob = scope.launch { holdRegistration(isHoldRegistered, context) }

    // This sums the raw deltas without clamping; only the shown offset is clamped. At density 2
    // (±200 px), an accumulator of 260 shows 200. Moving back 40 px gives 220, which still shows
    // 200.
    var dragAccumulator = 0f
    // Threshold of 0.5 px filters out noise/shake so micro-tremors don't
    // accidentally enter drag mode during an otherwise stationary press.
    val minDragThresholdPx = 0.5f
    var isDragging = false

    // Main pointer-event polling loop.
    while (true) {
        val event = awaitPointerEvent()
        // Only the first pointer is tracked, so extra fingers are ignored.
        val change = event.changes.find { it.id == down.id }

        // If the tracked pointer vanishes from the event, the gesture ends with no action.
        // Cancelling also stops a late vibration.
        if (change == null) {
            holdJob.cancel()
            break
        }

        when {
            // ── Case 1: Pointer lifted (touch released) ──────────────────
            change.changedToUp() -> {
                change.consume()
                holdJob.cancel()
                val duration = System.currentTimeMillis() - startTime

                // For example, at density 3 the thresholds are -105 px and 105 px.
                val swipeUpThresholdPx = displayMetrics.density * -35f
                val swipeDownThresholdPx = displayMetrics.density * 35f

                when {
                    // Scenario A: User has expanded drag upward significantly
                    currentExpanded.value && isDragging &&
                        (dragOffset.value < swipeUpThresholdPx) -> {
                        // Either the hold flag or a duration of 300 ms or more routes to
                        // dismiss-all. This covers a release that lands just before the hold
                        // coroutine runs.
                        if (!isHoldRegistered.get() && duration < 300L) {
                            // Short swipe-up → dismiss just the current notification
                            currentOnDismiss.value()
                        } else {
                            // Long swipe-up + hold → dismiss ALL notifications
                            currentOnDismissAll.value()
                        }
                    }

                    // Scenario B: User pulled down significantly from expanded state
                    currentExpanded.value && isDragging &&
                        (dragOffset.value > swipeDownThresholdPx) -> {
                        currentOnOpenFloatingWindow.value()
                    }

                    // Scenario C: Stationary tap on an expanded island
                    currentExpanded.value &&
                        // Only act as a tap if not explicitly dragging
                        (!isDragging || abs(dragOffset.value) < 10f) -> {
                        // Resets the auto-collapse countdown.
                        SmartIslandRepositories
                            .notificationRepository(context)
                            .resetTimer()
                    }

                    // Scenario D: Stationary tap on collapsed island → trigger toggle.
                    !currentExpanded.value &&
                        (!isDragging || abs(dragOffset.value) < 10f) -> {
                        // Collapsed drags never write the offset, so a moved press on a collapsed
                        // island still toggles while the offset is under 10 px. That 10 is raw
                        // pixels, not dp.
                        currentOnToggle.value()
                    }
                }
                // Every release ends the loop, even one that matched no scenario, such as an
                // expanded drag between 10 px and 35 dp.
                break
            }

            // If another handler consumed the change, the gesture is dropped with no action.
            change.isConsumed -> {
                holdJob.cancel()
                break
            }

            // Use a small threshold to ignore jitter
            abs(change.positionChange().y) > minDragThresholdPx -> {
                isDragging = true
                when {
                    currentExpanded.value -> {
                        // Consuming only while expanded leaves collapsed drags free for other
                        // handlers.
                        val dragDelta = change.positionChange().y
                        change.consume()
                        dragAccumulator += dragDelta
                        // Clamp so the island never drags beyond ±100 dp from center.
                        dragOffset.value =
                            dragAccumulator.coerceIn(
                                -100f * displayMetrics.density,
                                100f * displayMetrics.density
                            )
                    }
                }
            }
        }
    }

    // Spring-animate the drag offset back to zero if not already at rest.
    if (dragOffset.value != 0f) {
        // Launched in scope so this function returns at once. The spring can still be running when
        // the next press arrives.
        scope.launch { animateDragOffsetToZero(dragOffset) }
    }
}
