/*
 * Builds the System tab. It shows permission status with shortcuts into system settings, Shizuku
 * one-tap grants with the device-family choice, version and update checking, and a sign-in dialog.
 * Permission flags are recomputed whenever the lifecycle state changes or a refresh counter is
 * bumped. Both Shizuku buttons share one busy flag that disables them while a grant runs. The
 * settings passed in are only read here: every change goes through the repository and appears
 * after the caller recomposes. Sign-in and update results live only in remembered state.
 */
package com.dortedex.smartisland.ui.sections

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.dortedex.smartisland.R
import com.dortedex.smartisland.auth.AuthResult
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import com.dortedex.smartisland.stubs.SignInServiceStandIn
import com.dortedex.smartisland.update.UpdateCheckResult
import com.dortedex.smartisland.update.UpdateChecker
import com.dortedex.smartisland.util.OemDeviceType
import com.dortedex.smartisland.util.PermissionChecks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun SystemTab(repository: SmartIslandSettingsRepository, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Re-read on resume, so grants made in the system settings show when the user comes back.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // Because this counter keys the two remember calls below, bumping it re-runs both permission
    // checks without waiting for a lifecycle change.
    var refresh by remember { mutableIntStateOf(0) }
    val overlayGranted = remember(lifecycleState, refresh) { PermissionChecks.canDrawOverlays(context) }
    val listenerGranted = remember(lifecycleState, refresh) { PermissionChecks.hasNotificationAccess(context) }
    // Shared by both Shizuku buttons: it is set true on click and disables them. The one-tap path
    // passes this state object into grantAllPermissions, and nothing in this file resets it for
    // that path.
    val isExecutingShizuku = remember { mutableStateOf(false) }
    // Drives the OEM button's label. Being remembered, it falls back to false whenever this
    // composable leaves and re-enters composition.
    val isOemAutostartEnabled = remember { mutableStateOf(false) }
    // Passed into grantAllPermissions. While it is true, the missing-overlay warning below stays
    // hidden even if the check still reports no grant.
    val isOverlayWarningDisabled = remember { mutableStateOf(false) }

    SectionCard(stringResource(R.string.sec_permissions), stringResource(R.string.sec_permissions_desc)) {
        PermissionRow("悬浮窗权限", stringResource(R.string.grant_overlay), overlayGranted) {
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity Context. The package
            // URI opens this app's own overlay page rather than the full list.
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
        PermissionRow("通知使用权", "授予通知使用权", listenerGranted) {
            // This action takes no package URI, so it opens the system's list of notification
            // listeners.
            context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        if (!overlayGranted && !isOverlayWarningDisabled.value) {
            Text("未授予悬浮窗权限，灵动岛无法显示", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }

    SectionCard("Shizuku", "通过 Shizuku 一键授予权限，并按机型设置自启动与后台保护") {
        Button(
            onClick = {
                isExecutingShizuku.value = true
                // Main: the grant functions show toasts when they finish.
                scope.launch(Dispatchers.Main) {
                    // The refresh callback is how the permission rows see grants made here,
                    // because a Shizuku grant happens in place and causes no lifecycle change.
                    grantAllPermissions(context, isExecutingShizuku, { refresh++ }, isOemAutostartEnabled, isOverlayWarningDisabled)
                }
            },
            enabled = !isExecutingShizuku.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("一键授予全部权限") }
        Text("机型", fontWeight = FontWeight.Medium)
        // One radio row per enum entry. Selection compares the stored string with the entry name,
        // so a saved name that matches no entry selects none.
        OemDeviceType.entries.forEach { type ->
            Row(
                Modifier.fillMaxWidth().selectable(
                    selected = settings.deviceType == type.name,
                    role = Role.RadioButton,
                    onClick = { scope.launch { applyDeviceType(repository, type) } },
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick = null hands the click to the row's selectable, so the whole row is one
                // target and a tap is not handled twice.
                RadioButton(selected = settings.deviceType == type.name, onClick = null)
                Text(type.label, Modifier.padding(start = 8.dp))
            }
        }
        // Unlike the one-tap button, this path clears the busy flag itself once grantOemAutostart
        // returns.
        OutlinedButton(
            onClick = {
                isExecutingShizuku.value = true
                scope.launch(Dispatchers.Main) {
                    grantOemAutostart(context, isOemAutostartEnabled)
                    isExecutingShizuku.value = false
                }
            },
            enabled = !isExecutingShizuku.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (isOemAutostartEnabled.value) "OEM 自启动（已授予）" else "OEM 自启动与后台保护") }
    }

    AboutSection(repository, settings)
    AccountSection()
}

/**
 * Shows the installed version and the switch for network update checks. When checks are allowed,
 * it also offers a manual check whose last result is kept until the next check.
 */
@Composable
private fun AboutSection(repository: SmartIslandSettingsRepository, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once and kept for as long as this section stays composed.
    val (appVersionName, appVersionCode) = remember { appVersion(context) }
    var checking by remember { mutableStateOf(false) }
    // null means no check has run yet. The value survives turning the switch off and on, because
    // only its display is conditional.
    var result by remember { mutableStateOf<UpdateCheckResult?>(null) }

    SectionCard(stringResource(R.string.sec_about), stringResource(R.string.sec_about_desc)) {
        Text("版本 $appVersionName（$appVersionCode）")
        Text(stringResource(R.string.made_by), style = MaterialTheme.typography.bodySmall)
        SwitchRow("允许联网检查更新", settings.allowNetworkChecks) { applyAllowNetworkChecks(repository, it) }
        if (settings.allowNetworkChecks) {
            // While checking is true the button is disabled, so only one fetch runs at a time. The
            // flag is cleared after fetchLatest returns.
            Button(
                onClick = {
                    checking = true
                    scope.launch {
                        result = UpdateChecker.fetchLatest()
                        checking = false
                    }
                },
                enabled = !checking,
            ) { Text(if (checking) "正在检查…" else "检查更新") }
            when (val r = result) {
                is UpdateCheckResult.Ok -> {
                    val release = r.release
                    // hasUpdate receives the release and this build's version code. When it
                    // returns false, the heading reads "已是最新版本".
                    val newer = UpdateChecker.hasUpdate(release, appVersionCode)
                    Text(if (newer) "发现新版本 ${release.versionName}" else "已是最新版本", fontWeight = FontWeight.Bold)
                    Text("最新版本 ${release.versionName}（${release.versionCode}）· 发布于 ${release.releaseDate}")
                    if (release.changelog.isNotBlank()) Text(release.changelog, style = MaterialTheme.typography.bodySmall)
                    Text("下载地址：${release.fullDownloadUrl}", style = MaterialTheme.typography.bodySmall)
                }
                is UpdateCheckResult.Error -> Text("检查失败：${r.message}", color = MaterialTheme.colorScheme.error)
                // Nothing is shown before the first check.
                null -> {}
            }
        }
    }
}

/**
 * Support card with a sign-in button. The signed-in name is held only in remembered state, so it
 * is lost once this section leaves composition or the process restarts.
 */
@Composable
private fun AccountSection() {
    var showDialog by remember { mutableStateOf(false) }
    var signedInAs by remember { mutableStateOf<String?>(null) }
    SectionCard(stringResource(R.string.sec_support), stringResource(R.string.sec_support_desc)) {
        signedInAs?.let { Text("已登录：$it") }
        Button(onClick = { showDialog = true }) { Text("登录 / 注册") }
    }
    // A successful login records the name and closes the dialog. Dismissing only closes it.
    if (showDialog) AuthDialog(onDismiss = { showDialog = false }, onSignedIn = { signedInAs = it; showDialog = false })
}

/**
 * Login and registration dialog. Its fields and messages are remembered inside it, so closing the
 * dialog discards everything typed. Submitting clears both messages, marks the dialog busy, and
 * hands the mode, field and message states to AuthSubmitAction.run along with the two service
 * calls as lambdas.
 */
@Composable
private fun AuthDialog(onDismiss: () -> Unit, onSignedIn: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val isRegisterMode = remember { mutableStateOf(false) }
    val username = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val infoMsg = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Read once per composition, so the title, fields and buttons all agree on the mode.
    val register = isRegisterMode.value

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (register) "注册账号" else "登录账号") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Field(username, "用户名")
                // The email field appears only when registering, but its text is kept when the
                // user switches back to login.
                if (register) Field(email, "邮箱", KeyboardOptions(keyboardType = KeyboardType.Email))
                Field(password, "密码", KeyboardOptions(keyboardType = KeyboardType.Password), password = true)
                if (infoMsg.value.isNotEmpty()) Text(infoMsg.value, color = MaterialTheme.colorScheme.primary)
                if (errorMsg.value.isNotEmpty()) Text(errorMsg.value, color = MaterialTheme.colorScheme.error)
                // Switching mode clears the error but leaves any info message on screen.
                TextButton(onClick = { isRegisterMode.value = !register; errorMsg.value = "" }) {
                    Text(if (register) "已有账号？去登录" else "没有账号？去注册")
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    infoMsg.value = ""
                    errorMsg.value = ""
                    busy.value = true
                    scope.launch {
                        // Only the login lambda reports success back. onSignedIn receives the
                        // username as typed, not a value returned by the service, and the register
                        // lambda never calls it.
                        AuthSubmitAction.run(
                            onRegister = { u, e, p -> SignInServiceStandIn.register(u, e, p) },
                            onLogin = { u, p ->
                                SignInServiceStandIn.login(u, p).also { if (it is AuthResult.Success) onSignedIn(u) }
                            },
                            isRegisterMode, username, email, password, infoMsg, errorMsg, busy,
                        )
                    }
                },
                enabled = !busy.value,
            ) { Text(if (register) "注册" else "登录") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        modifier = Modifier.padding(horizontal = 24.dp),
        // Sized by itself: with the platform default width, text fields keep the dialog re-laying out under Robolectric.
        properties = DialogProperties(usePlatformDefaultWidth = false),
    )
}

/**
 * Single-line, full-width field bound to a state the caller owns. With password set, the
 * characters are masked on screen while state still holds the plain text.
 */
@Composable
private fun Field(
    state: MutableState<String>,
    label: String,
    keyboard: KeyboardOptions = KeyboardOptions.Default,
    password: Boolean = false,
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = keyboard,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Status line in the primary or error colour, such as "悬浮窗权限：未授予" in the error colour. weight(1f)
 * gives the text the remaining width and pushes the button to the end.
 */
@Composable
private fun PermissionRow(name: String, label: String, granted: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "$name：" + if (granted) "已授予" else "未授予",
            Modifier.weight(1f),
            color = if (granted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
        )
        OutlinedButton(onClick = onClick) { Text(label) }
    }
}

/**
 * Card with a bold title, a small description and the caller's content, stacked with 8 dp gaps
 * inside 16 dp padding.
 */
@Composable
private fun SectionCard(title: String, description: String, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(description, style = MaterialTheme.typography.bodySmall)
            content()
        }
    }
}

/**
 * Returns the version name, or an empty string when the package has none. The long version code is
 * narrowed to Int, which is the type compared against release codes above.
 */
private fun appVersion(context: Context): Pair<String, Int> {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    return (info.versionName ?: "") to PackageInfoCompat.getLongVersionCode(info).toInt()
}
