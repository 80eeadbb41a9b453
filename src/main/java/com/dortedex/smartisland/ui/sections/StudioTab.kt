/*
 * Renders the colour section: one picker row per island mode, each showing the stored colour and
 * writing a tapped swatch back through the repository, plus a button that resets every colour.
 * Each row owns a coroutine scope and launches its suspending setter on tap. Nothing here changes
 * the picture directly: the selection ring moves only after the repository emits new settings and
 * the caller recomposes with them.
 */
package com.dortedex.smartisland.ui.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import kotlinx.coroutines.launch

/**
 * ARGB values with full alpha. A stored colour counts as selected only if it equals one of these
 * exactly, so a colour saved by any other route shows no ring at all.
 */
private val SWATCHES = listOf(
    0xFF10B981, 0xFF22C55E, 0xFF06B6D4, 0xFF38BDF8, 0xFF8B5CF6, 0xFFFF6B9A, 0xFFEF4444, 0xFFF59E0B,
)

@Composable
fun StudioTab(repository: SmartIslandSettingsRepository, settings: SmartIslandSettings) {
    // Scope for the reset button. It is cancelled when this composable leaves composition, so
    // leaving the tab stops an unfinished reset.
    val scope = rememberCoroutineScope()
    Text("配色", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    // Each row gets a label, the current stored value and a suspending setter. The setter runs in
    // ColorChoice's own scope, not the scope above.
    ColorChoice("电池", settings.batteryColor) { repository.setBatteryColor(it) }
    ColorChoice("通知圆点", settings.notificationDotColor) { setNotificationDotColor(repository, it) }
    ColorChoice("音乐频谱", settings.musicVisualizerColor) { setMusicVisualizerColor(repository, it) }
    ColorChoice("热点", settings.hotspotColor) { applyHotspotColor(repository, it) }
    ColorChoice("来电", settings.callColor) { setCallColor(repository, it) }
    ColorChoice("实时活动", settings.liveActivityColor) { setLiveActivityColor(repository, it) }
    ColorChoice("传输", settings.transferColor) { repository.setTransferColor(it) }
    ColorChoice("导航", settings.navigationColor) { repository.setNavigationColor(it) }
    ColorChoice("蓝牙", settings.bluetoothColor) { applyBluetoothColor(repository, it) }
    ColorChoice("手电筒", settings.flashlightColor) { applyFlashlightColor(repository, it) }
    ColorChoice("屏幕录制", settings.screenRecordingColor) { applyScreenRecordingColor(repository, it) }
    ColorChoice("计时器", settings.timerColor) { applyTimerColor(repository, it) }
    ColorChoice("秒表", settings.stopwatchColor) { applyStopwatchColor(repository, it) }
    // The rings update only when the defaults flow back in through settings.
    Button(onClick = { scope.launch { applyAllColors(repository) } }) { Text("全部恢复默认配色") }
}

/**
 * One labelled row of circular swatches that act as a radio group. A tap launches pick with that
 * swatch's value.
 */
@Composable
private fun ColorChoice(label: String, current: Long, pick: suspend (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The index only feeds the accessible name: the third swatch in the "电池" row reads "电池
            // 颜色 3".
            SWATCHES.forEachIndexed { index, color ->
                val selected = color == current
                // Modifier order matters. clip comes before background so the fill is circular,
                // and only the selected swatch gets a border. selectable reports the radio role
                // and the selected state to accessibility services.
                Box(
                    Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(Color(color))
                        .then(if (selected) Modifier.border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape) else Modifier)
                        .selectable(selected, role = Role.RadioButton) { scope.launch { pick(color) } }
                        .semantics { contentDescription = "$label 颜色 ${index + 1}" },
                )
            }
        }
    }
}
