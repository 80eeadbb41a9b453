/*
 * Awaits the Shizuku bulk permission grant, then reports its result in a long toast; success also
 * sets both state flags to true and requests a permission refresh.
 */
package com.dortedex.smartisland.ui.sections

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dortedex.smartisland.util.ShizukuManager

suspend fun grantAllPermissions(
    context: Context,
    isExecutingShizuku: MutableState<Boolean>,
    onRefreshPermissions: () -> Unit,
    isOemAutostartEnabled: MutableState<Boolean>,
    isOverlayWarningDisabled: MutableState<Boolean>
) {
    val result = ShizukuManager.autoGrantAllPermissions(context)
    // Reset before branching, so the busy flag clears on success and failure alike.
    isExecutingShizuku.value = false
    result.onSuccess { Toast.makeText(context, it, Toast.LENGTH_LONG).show()
        isOemAutostartEnabled.value = true; isOverlayWarningDisabled.value = true
        onRefreshPermissions() }
    result.onFailure { Toast.makeText(context, "错误：${it.localizedMessage}", Toast.LENGTH_LONG).show() }
}
