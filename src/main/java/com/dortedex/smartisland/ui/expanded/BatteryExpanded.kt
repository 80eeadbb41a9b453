/*
 * Renders the expanded battery entry. The colour comes from settings, the level from the
 * notification's progress and the charging state from its title. These feed a badge, a headline,
 * an optional bar and a low-battery label, all laid out through the shared ExpandedRow parts.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BatteryChargingFull
import androidx.compose.material.icons.rounded.BatteryStd
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun BatteryExpanded(n: IslandNotification, bottomPadding: Dp, settings: SmartIslandSettings) {
    val activeColor = Color(settings.batteryColor)
    // progress holds the level; -1 means the level is unknown.
    val level = n.progress.takeIf { it >= 0 }?.coerceAtMost(100)
    // The service only posts battery entries while power is connected, titled by their state.
    val charging = !n.title.contains("未充电")
    val status = n.title.ifBlank { if (charging) "正在充电" else "未充电" }

    ExpandedRow(bottomPadding) {
        ModeBadge(if (charging) Icons.Rounded.BatteryChargingFull else Icons.Rounded.BatteryStd, activeColor, "电池")
        Column(modifier = Modifier.weight(1f)) {
            HeadlineColumn(level?.let { "$it%" } ?: "电池", status, activeColor)
            if (level != null) {
                Spacer(modifier = Modifier.height(8.dp))
                ProgressBar(level, activeColor)
            }
        }
        // The red label needs a known level under 20 and no charging. For example, progress 15
        // with a not-charging title shows it, while progress -1 never does.
        if (level != null && level < 20 && !charging) {
            Text("电量低", color = Color(0xFFEF4444), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
