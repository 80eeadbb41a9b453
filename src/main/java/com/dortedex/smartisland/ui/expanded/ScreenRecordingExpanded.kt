/*
 * Shows the expanded row for a screen-recording entry: a blinking record badge, the time since the
 * entry's timeMillis, its title and a stop button. The stop button fires the action that
 * actionMatching finds for the stop words, or else the entry's first action. It then removes the
 * entry from the notification repository and collapses the island.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FiberManualRecord
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.util.TimerStopwatchParser

@Composable
fun ScreenRecordingExpanded(n: IslandNotification, bottomPadding: Dp, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val activeColor = Color(settings.screenRecordingColor)
    // timeMillis is when the recording started.
    val elapsed = elapsedSeconds(n.timeMillis)
    // Alpha eases from 1 to 0.3 over 800 ms and back again, repeating as long as the row is shown.
    val blink by rememberInfiniteTransition("recordingBlink").animateFloat(
        initialValue = 1f,
        targetValue = 0.3f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "recordingBlinkAlpha",
    )
    // Null when the entry has no actions at all.
    val stopAction = n.actionMatching("stop", "停止", "结束") ?: n.actionIntents.firstOrNull()

    ExpandedRow(bottomPadding) {
        Column(modifier = Modifier.alpha(blink)) { ModeBadge(Icons.Rounded.FiberManualRecord, activeColor, "录屏") }
        Column(modifier = Modifier.weight(1f)) {
            Text(TimerStopwatchParser.formatTime(elapsed), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 22.sp)
            Text(n.title.ifBlank { "正在录屏" }, color = activeColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
        RoundButton(Icons.Rounded.Stop, "停止录屏", Color(0xFF27272A), Color(0xFFEF4444)) {
            triggerAction(context, n.packageName, stopAction?.pendingIntent, stopAction?.title ?: "停止", n.contentIntent)
            // Takes the repository from SmartIslandRepositories, since this composable gets no
            // repository parameter.
            SmartIslandRepositories.notificationRepository(context).removeNotification(n.key)
            onCollapse()
        }
    }
}
