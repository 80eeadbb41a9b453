/*
 * Runs batches of shell commands through the Shizuku server to give this app its overlay,
 * notification-listener, notification and background permissions. Both public calls build a
 * command list and pass it to runCommands. runCommands checks that the server is reachable and
 * that this app holds Shizuku permission, then runs the commands in order on the IO dispatcher.
 * The first failure becomes Result.failure. The OEM variant adds commands chosen by the device
 * type saved in settings.
 */
package com.dortedex.smartisland.util

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.service.SmartIslandNotificationListenerService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import moe.shizuku.server.IShizukuService
import rikka.shizuku.Shizuku

/** Grants this app what it needs by running shell commands through the Shizuku server. */
object ShizukuManager {
    const val PERMISSION_REQUEST_CODE = 1001

    suspend fun autoGrantAllPermissions(context: Context): Result<String> {
        val pkg = context.packageName
        val listener = ComponentName(context, SmartIslandNotificationListenerService::class.java).flattenToString()
        return runCommands(
            listOf(
                "appops set $pkg SYSTEM_ALERT_WINDOW allow",
                "cmd notification allow_listener $listener",
                "pm grant $pkg android.permission.POST_NOTIFICATIONS",
                "dumpsys deviceidle whitelist +$pkg",
            ),
            "已通过 Shizuku 授予悬浮窗、通知使用权、通知和电池优化豁免",
        )
    }

    suspend fun grantOemAutostartAndKillProtection(context: Context): Result<String> {
        val pkg = context.packageName
        val saved = SmartIslandRepositories.settingsRepository(context).settings.first().deviceType
        // An empty or unknown saved name falls back to Generic, which adds no vendor commands.
        val device = OemDeviceType.entries.firstOrNull { it.name == saved } ?: OemDeviceType.Generic
        val commands = listOf(
            "appops set $pkg RUN_IN_BACKGROUND allow",
            "appops set $pkg RUN_ANY_IN_BACKGROUND allow",
            "dumpsys deviceidle whitelist +$pkg",
            "am set-standby-bucket $pkg active",
        ) + when (device) {
            // MIUI keeps its autostart switch as the vendor app op 10008.
            OemDeviceType.Xiaomi -> listOf("appops set $pkg 10008 allow")
            // These skins restrict wake locks and foreground starts of apps they put to sleep.
            OemDeviceType.Huawei, OemDeviceType.Oppo, OemDeviceType.Vivo, OemDeviceType.Samsung ->
                listOf("appops set $pkg WAKE_LOCK allow", "appops set $pkg START_FOREGROUND allow")
            // The when is exhaustive over the enum, so adding an entry will not compile until it
            // gets a branch here.
            OemDeviceType.Generic -> emptyList()
        }
        return runCommands(commands, "已为${device.label}设置自启动与后台保护")
    }

    private suspend fun runCommands(commands: List<String>, success: String): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                check(Shizuku.pingBinder()) { "Shizuku 未运行，请先启动 Shizuku" }
                if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
                    // Without permission, the request is only sent and this call still fails. The
                    // user must run the action again after allowing it.
                    Shizuku.requestPermission(PERMISSION_REQUEST_CODE)
                    error("本应用未获 Shizuku 授权，已发出授权请求，请允许后重试")
                }
                val service = IShizukuService.Stub.asInterface(Shizuku.getBinder())
                for (command in commands) {
                    // Each command is split on single spaces with no quoting, so no argument may
                    // contain a space.
                    val process = service.newProcess(command.split(' ').toTypedArray(), null, null)
                    // destroy runs even if waitFor throws.
                    val code = try { process.waitFor() } finally { process.destroy() }
                    // The first non-zero exit stops the batch, and commands that already ran stay
                    // applied.
                    check(code == 0) { "命令失败（退出码 $code）：$command" }
                }
                // Reached only when every command exits with 0. runCatching turns any exception
                // above into a failure carrying its message.
                success
            }
        }
}
