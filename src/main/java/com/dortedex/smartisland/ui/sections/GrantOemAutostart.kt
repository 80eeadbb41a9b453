/*
 * Asks Shizuku to grant OEM autostart and kill protection, then shows a short toast; only on
 * success is the autostart state set to true.
 */
package com.dortedex.smartisland.ui.sections

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dortedex.smartisland.util.ShizukuManager

suspend fun grantOemAutostart(context: Context, isOemAutostartEnabled: MutableState<Boolean>) {
    ShizukuManager.grantOemAutostartAndKillProtection(context).also { res ->
        res.onSuccess { isOemAutostartEnabled.value = true
            Toast.makeText(context, "已通过 Shizuku 授予 OEM 自启动权限！", Toast.LENGTH_SHORT).show() }
        res.onFailure { Toast.makeText(context, "错误：${it.localizedMessage}", Toast.LENGTH_SHORT).show() }
    }
}
