package com.dortedex.smartisland.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer-input event handler for the outer clickable area of the island.
 *
 * Implements [PointerInputEventHandler] so it can be passed to a
 * `pointerInput` modifier. It responds to a simple tap gesture:
 *
 * ## Tap Behaviour
 * - On **any tap**, the island toggles its expanded/collapsed state
 *   by invoking [currentOnToggle].
 * - When [isInputActive] is `true` (reply mode), the tap **first** dismisses
 *   the reply-input row by calling [onReplyStateChanged] with `false`, then
 *   triggers the expand/collapse toggle.
 *
 * @param isInputActive Whether the reply input row is currently visible.
 * @param onReplyStateChanged Callback to toggle the input row visibility.
 * @param currentOnToggle State holding the toggle callback.
 */
internal class OuterModifierTapHandler(
    private val isInputActive: Boolean,
    private val onReplyStateChanged: (Boolean) -> Unit,
    private val currentOnToggle: State<() -> Unit>
) : PointerInputEventHandler {
    /**
     * isInputActive is fixed when this handler is built, so taps read that captured value.
     */
    override suspend fun PointerInputScope.invoke() {
        // onTap fires only for a press released without moving past touch slop. A drag produces no
        // tap.
        detectTapGestures(
            onTap = {
                // If input is active, tap anywhere on background dismisses input
                if (isInputActive) {
                    // The reply row closes first. The same tap then also toggles the island rather
                    // than stopping here.
                    onReplyStateChanged(false)
                }
                // Then always toggle expand/collapse
                currentOnToggle.value()
            }
        )
    }
}
