package com.dortedex.smartisland.ui.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dortedex.smartisland.R
import com.dortedex.smartisland.data.LaunchableApp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import kotlinx.coroutines.launch

private const val MAX_SHORTCUTS = 8

@Composable
fun FeaturesTab(repository: SmartIslandSettingsRepository, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Title(stringResource(R.string.configure_features))
    SwitchRow("实时活动", settings.liveActivitiesEnabled) { setLiveActivitiesEnabled(repository, it) }
    SwitchRow("导航", settings.navigationEnabled) { setNavigationEnabled(repository, it) }
    SwitchRow("通知操作按钮", settings.showNotificationActions) { applyShowNotificationActions(repository, it) }
    SwitchRow("收到通知时自动展开", settings.autoExpandOnNotification) { applyAutoExpandOnNotification(repository, it) }
    SwitchRow("空闲时隐藏", settings.hideWhenIdle) { applyHideWhenIdle(repository, it) }
    SwitchRow("从通知栏隐藏", settings.hideFromNotificationShade) { applyHideFromNotificationShade(repository, it) }
    SwitchRow("在锁屏上显示", settings.showOnLockScreen) { applyShowOnLockScreen(repository, it) }
    if (settings.showOnLockScreen) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(
                selected = settings.lockScreenPrivacy == "AppIconOnly",
                onClick = { scope.launch { applyLockScreenAppIconOnly(repository) } },
                label = { Text("仅显示应用图标") },
            )
            FilterChip(
                selected = settings.lockScreenPrivacy == "FullContent",
                onClick = { scope.launch { applyLockScreenFullContent(repository) } },
                label = { Text("显示完整内容") },
            )
        }
    }
    SwitchRow("音乐封面背景", settings.enableMusicArtworkBackground) { repository.setEnableMusicArtworkBackground(it) }

    // The pickers keep their own selection, so quick taps don't build on a not yet stored set.
    Title("快捷应用")
    SwitchRow("显示最近应用", settings.showRecentApps) { SetShowRecentAppsAction.run(repository, it) }
    var shortcuts by remember { mutableStateOf(settings.shortcutPackages) }
    var showShortcuts by rememberSaveable { mutableStateOf(false) }
    TextButton(onClick = { showShortcuts = !showShortcuts }) { Text("选择快捷应用（${shortcuts.size}/$MAX_SHORTCUTS）") }
    if (showShortcuts) {
        val apps by produceState(emptyList<LaunchableApp>()) { value = InstalledAppsLoader.run(context) }
        apps.forEach { app ->
            val checked = app.packageName in shortcuts
            Row(
                Modifier.fillMaxWidth().toggleable(checked, checked || shortcuts.size < MAX_SHORTCUTS, Role.Checkbox) {
                    shortcuts = if (checked) shortcuts - app.packageName else shortcuts + app.packageName
                    val updated = shortcuts
                    scope.launch { SetShortcutPackagesAction.run(repository, updated) }
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(checked, onCheckedChange = null, enabled = checked || shortcuts.size < MAX_SHORTCUTS)
                Text(app.label)
            }
        }
    }

    Title("按应用过滤")
    var ignored by remember { mutableStateOf(settings.disabledNotificationPackages) }
    var silent by remember { mutableStateOf(settings.disabledSoundPackages) }
    var showFilters by rememberSaveable { mutableStateOf(false) }
    TextButton(onClick = { showFilters = !showFilters }) { Text("选择应用（忽略 ${ignored.size}，静音 ${silent.size}）") }
    if (showFilters) {
        val apps by produceState(emptyList<LaunchableApp>()) { value = installedEligibleApps(context) }
        apps.forEach { app ->
            val pkg = app.packageName
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                Text(app.label, Modifier.weight(1f))
                FilterChip(pkg in ignored, onClick = {
                    ignored = if (pkg in ignored) ignored - pkg else ignored + pkg
                    val updated = ignored
                    scope.launch { setDisabledNotificationPackages(repository, updated) }
                }, label = { Text("忽略通知") })
                FilterChip(pkg in silent, onClick = {
                    silent = if (pkg in silent) silent - pkg else silent + pkg
                    val updated = silent
                    scope.launch { setDisabledSoundPackages(repository, updated) }
                }, label = { Text("静音") })
            }
        }
    }
}

@Composable
private fun Title(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

@Composable
internal fun SwitchRow(label: String, checked: Boolean, save: suspend (Boolean) -> Unit) {
    val scope = rememberCoroutineScope()
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch) { scope.launch { save(it) } },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onCheckedChange = null)
    }
}
