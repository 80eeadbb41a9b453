package com.dortedex.smartisland.ui.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dortedex.smartisland.R
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

// Island width of the aligned presets and its gap to the screen edge, in dp.
private const val ALIGNED_WIDTH = 105f
private const val EDGE_MARGIN = 16f

@Composable
fun PositionTab(repository: SmartIslandSettingsRepository, settings: SmartIslandSettings) {
    val scope = rememberCoroutineScope()
    val screenWidth = LocalConfiguration.current.screenWidthDp.toFloat()
    val sideX = ((screenWidth - ALIGNED_WIDTH) / 2f - EDGE_MARGIN).coerceIn(0f, 140f)
    Text(stringResource(R.string.sec_positions), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    Text(stringResource(R.string.sec_positions_desc), style = MaterialTheme.typography.bodySmall)
    ButtonRow(
        listOf(
            "窄" to suspend { applyNarrowPreset(repository) },
            "大" to suspend { applyLargePreset(repository) },
            "超大" to suspend { applyExtraLargePreset(repository) },
        ),
    )
    ButtonRow(
        listOf(
            "靠左" to suspend { applyLeftAlignedPreset(repository, -sideX) },
            "靠右" to suspend { applyRightAlignedPreset(repository, sideX) },
        ),
    )
    SettingSlider("宽度", settings.width, 76f..180f) { saveWidth(repository, it) }
    SettingSlider("高度", settings.height, 24f..60f) { saveHeight(repository, it) }
    SettingSlider("水平偏移", settings.xOffset, -140f..140f) { saveXOffset(repository, it) }
    SettingSlider("垂直偏移", settings.yOffset, 0f..80f) { saveYOffset(repository, it) }
    SettingSlider("圆角", settings.cornerRadius, 8f..40f) { applyCornerRadiusFromState(repository, it) }
    SettingSlider("不透明度", settings.opacity, 0.2f..1f, percent = true) { applyOpacityFromState(repository, it) }
    ButtonRow(listOf(0.4f, 0.6f, 0.8f, 1f).map { step -> "${(step * 100).roundToInt()}%" to suspend { applyOpacity(repository, step) } })
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("阴影", Modifier.weight(1f))
        Switch(settings.enableShadow, onCheckedChange = { scope.launch { saveShadowEnabled(repository, it) } })
    }
    TextButton(onClick = { scope.launch { resetPositionSettings(repository) } }) { Text("恢复默认位置") }
}

@Composable
private fun ButtonRow(buttons: List<Pair<String, suspend () -> Unit>>) {
    val scope = rememberCoroutineScope()
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        buttons.forEach { (label, action) ->
            OutlinedButton(onClick = { scope.launch { action() } }, Modifier.weight(1f)) { Text(label, maxLines = 1) }
        }
    }
}

/** Holds the dragged value locally and saves it once, on release. */
@Composable
private fun SettingSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    percent: Boolean = false,
    save: suspend (MutableFloatState) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val state = remember(value) { mutableFloatStateOf(value) }
    Column {
        val shown = if (percent) "${(state.floatValue * 100).roundToInt()}%" else "${state.floatValue.roundToInt()}"
        Text("$label：$shown")
        Slider(
            value = state.floatValue,
            onValueChange = { state.floatValue = it },
            valueRange = range,
            onValueChangeFinished = { scope.launch { save(state) } },
        )
    }
}
