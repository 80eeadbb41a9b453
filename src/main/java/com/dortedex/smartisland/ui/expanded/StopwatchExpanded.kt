package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.model.IslandNotificationAction
import com.dortedex.smartisland.util.TimerStopwatchParser

@Composable
fun StopwatchExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val activeColor = Color(settings.stopwatchColor)

    // As in TimerExpanded: a host offering resume/start (or saying paused) is paused.
    val hostIsPaused = remember(n.key, n.actionIntents, n.text, n.title) {
        n.actionMatching("resume", "start", "play", "continue", "继续") != null ||
            n.text.contains("pause", ignoreCase = true) || n.title.contains("pause", ignoreCase = true) ||
            n.title.contains("已暂停")
    }
    var isPaused by remember(n.key, hostIsPaused) { mutableStateOf(hostIsPaused) }
    // timeMillis is the start time; a local pause or resume moves it so the readout stays continuous.
    // While paused the readout in the text counts, as the time since the start runs on.
    var startMillis by remember(n.key, n.timeMillis) {
        val pausedSecs = TimerStopwatchParser.parseTime(n.text)?.takeIf { hostIsPaused }
        mutableLongStateOf(if (pausedSecs != null) System.currentTimeMillis() - pausedSecs * 1000L else n.timeMillis)
    }
    val elapsed = elapsedSeconds(startMillis, running = !isPaused)

    val pauseAction = if (isPaused) n.actionMatching("resume", "start", "play", "continue") else n.actionMatching("pause")
    val resetAction = n.actionMatching("reset", "stop", "cancel", "delete", "dismiss")

    ExpandedRow(bottomPadding, onClick = onOpenNotification) {
        ModeBadge(Icons.Rounded.Timer, activeColor, "秒表")
        Column(modifier = Modifier.weight(1f)) {
            Text(TimerStopwatchParser.formatTime(elapsed), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 22.sp, letterSpacing = 0.5.sp)
            Text(if (isPaused) "已暂停" else "秒表运行中", color = activeColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            RoundButton(if (isPaused) Icons.Rounded.PlayArrow else Icons.Rounded.Pause, if (isPaused) "继续" else "暂停", activeColor, Color.Black) {
                val willBePaused = !isPaused
                isPaused = willBePaused
                startMillis = System.currentTimeMillis() - elapsed * 1000L
                if (pauseAction?.pendingIntent != null) {
                    triggerAction(context, n.packageName, pauseAction.pendingIntent, pauseAction.title, n.contentIntent)
                } else {
                    // Native fallback via repository repost so local state persists
                    SmartIslandRepositories.notificationRepository(context).postNotification(
                        n.copy(
                            title = if (willBePaused) "秒表（已暂停）" else "秒表",
                            text = TimerStopwatchParser.formatTime(elapsed),
                            timeMillis = startMillis,
                            actionIntents = listOf(
                                IslandNotificationAction(if (willBePaused) "继续" else "暂停", null),
                                IslandNotificationAction("重置", null),
                            ),
                        ),
                    )
                }
            }
            RoundButton(Icons.Rounded.Refresh, "重置", Color(0xFF27272A), Color(0xFFEF4444)) {
                if (resetAction?.pendingIntent != null) {
                    triggerAction(context, n.packageName, resetAction.pendingIntent, resetAction.title, n.contentIntent)
                }
                SmartIslandRepositories.notificationRepository(context).removeNotification(n.key)
                onCollapse()
            }
        }
    }
}
