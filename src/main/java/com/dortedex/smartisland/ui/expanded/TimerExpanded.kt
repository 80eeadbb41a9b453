/*
 * Renders the expanded island card for a countdown timer, with a live readout, a status line, and
 * pause/resume and stop buttons. It infers whether the host timer is paused from the
 * notification's action titles and text, then derives an end timestamp and a seconds-remaining
 * state from it. A coroutine keeps the seconds in step with the clock while the timer runs. The
 * buttons fire the host app's own action intents through triggerAction when a matching action
 * exists; otherwise they repost or remove the notification through the notification repository, so
 * the island state outlives this composable.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HourglassBottom
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.model.IslandNotificationAction
import com.dortedex.smartisland.ui.bounceClick
import com.dortedex.smartisland.util.TimerStopwatchParser
import kotlinx.coroutines.delay

@Composable
fun TimerExpanded(
    notification: IslandNotification?,
    bottomPadding: Dp,
    onOpenNotification: () -> Unit = {},
    onCollapse: () -> Unit = {},
    settings: SmartIslandSettings = SmartIslandSettings.default,
) {
    // The context is captured during composition because the click lambdas below need it for
    // triggerAction and the repository lookup.
    val context = LocalContext.current
    // settings.timerColor is read as a packed ARGB value; the icon tint, button fill and status
    // text all share this one colour.
    val activeColor = Color(settings.timerColor)

    // orEmpty turns a null notification into an empty action list and empty strings, so every
    // keyword check below is simply false.
    val hostActions = notification?.actionIntents.orEmpty()
    val hostTitle = notification?.title.orEmpty()
    val hostText = notification?.text.orEmpty()

    // Detection of host notification pause state
    val hostIsPaused = remember(notification?.key, notification?.actionIntents, notification?.text, notification?.title) {
        // A host timer that is paused usually shows a resume-style action, so any action whose
        // title contains one of these words counts as a sign of the paused state.
        val hasStartAction = hostActions.any { action ->
            val lowerTitle = action.title.lowercase()
            lowerTitle.contains("resume") || lowerTitle.contains("start") ||
            lowerTitle.contains("play") || lowerTitle.contains("continue") ||
            lowerTitle.contains("unpause") || lowerTitle.contains("继续")
        }
        // The title test also matches the paused-title literal used by the local repost below, so
        // a reposted paused notification reads back as paused.
        hasStartAction || hostText.contains("pause", ignoreCase = true) ||
            hostTitle.contains("pause", ignoreCase = true) || hostTitle.contains("已暂停")
    }

    // Keyed on hostIsPaused, so any change in the host's paused state overwrites a local toggle.
    var isPaused by remember(notification?.key, hostIsPaused) { mutableStateOf(hostIsPaused) }
    // The notification's timeMillis is treated as the countdown's end time; while paused the end
    // time runs on, so the readout in the text counts instead. With no notification, the end time
    // is five minutes from now.
    var targetTimeMillis by remember(notification?.key, notification?.timeMillis) {
        // Only a paused host has its text parsed; if parseTime yields 270 seconds, the target
        // becomes now + 270 000 ms. This state is keyed on the key and timeMillis, not on the
        // text, so a text-only update does not re-read it.
        val pausedSecs = TimerStopwatchParser.parseTime(hostText)?.takeIf { hostIsPaused }
        mutableStateOf(
            when {
                pausedSecs != null -> System.currentTimeMillis() + pausedSecs * 1000L
                notification != null -> notification.timeMillis
                else -> System.currentTimeMillis() + 5 * 60 * 1000L
            }
        )
    }

    // Recomputed whenever isPaused changes, so the paused value is taken once from
    // targetTimeMillis. The click handler resets that timestamp first, which is what freezes the
    // shown value.
    var remainingSecs by remember(notification?.key, targetTimeMillis, isPaused) {
        val now = System.currentTimeMillis()
        val diff = targetTimeMillis - now
        // Adding 500 before dividing rounds to the nearest second: 1 499 ms gives 1 and 1 500 ms
        // gives 2.
        val initial = if (diff > 0) {
            (diff + 500L) / 1000L
        } else {
            0L
        }
        mutableStateOf(initial.coerceAtLeast(0L))
    }

    // Client-side countdown loop
    LaunchedEffect(notification?.key, targetTimeMillis, isPaused) {
        // While paused, no loop runs, so remainingSecs keeps the value computed when the pause
        // began.
        if (isPaused) return@LaunchedEffect
        while (true) {
            val now = System.currentTimeMillis()
            val diff = targetTimeMillis - now
            // The same rounding as the initial value. For example, 499 ms left rounds to 0, which
            // ends the loop below.
            val current = if (diff > 0) (diff + 500L) / 1000L else 0L
            remainingSecs = current.coerceAtLeast(0L)
            if (current <= 0L) break
            // Polling every 500 ms, which is half the display resolution, keeps the shown second
            // from lagging behind the clock by a full tick.
            delay(500L)
        }
    }

    // Formatting is redone only when the whole-second value changes, not on every loop pass.
    val formattedTime = remember(remainingSecs) { TimerStopwatchParser.formatTime(remainingSecs) }

    // Pulse animation for running state
    val infiniteTransition = rememberInfiniteTransition("timerPulse")
    // The scale swings between 0.95 and 1.06 over 1 second and reverses each cycle. It always
    // runs, but is only applied to the icon below.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.06f,
        animationSpec = infiniteRepeatable(
            tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "timerPulseScale",
    )

    // Extract real PendingIntents
    val pauseAction = hostActions.firstOrNull { action ->
        val lower = action.title.lowercase()
        // The button's intent depends on the current state: when paused it looks for a resume-like
        // action, and when running for one containing "pause". The first matching action in host
        // order wins.
        if (isPaused) {
            lower.contains("resume") || lower.contains("start") ||
            lower.contains("play") || lower.contains("continue") ||
            lower.contains("unpause")
        } else {
            lower.contains("pause")
        }
    }

    // Any action whose title has one of these words is used as the stop control, in host order.
    val stopAction = hostActions.firstOrNull { action ->
        val lower = action.title.lowercase()
        lower.contains("stop") || lower.contains("reset") || lower.contains("cancel") ||
        lower.contains("delete") || lower.contains("dismiss")
    }

    // Determine dynamic status text
    val primaryStatus = when {
        // Expiry is checked before the paused state, but only while running, so a paused timer at
        // zero still shows the paused literal.
        remainingSecs == 0L && !isPaused -> "时间到！"
        isPaused -> "已暂停"
        else -> {
            val isGenericTitle = hostTitle.equals("计时器", ignoreCase = true)
            // A title made only of digits, colons and dots is treated as a time readout rather
            // than a label, so "12:30" is skipped in favour of the text or the fallback.
            val isTimeTitle = hostTitle.matches(Regex("^[\\d:.]+$"))
            val isGenericText = hostText.equals("计时器", ignoreCase = true)
            val isTimeText = hostText.matches(Regex("^[\\d:.]+$"))
            when {
                // The title is preferred over the text; the fixed fallback is shown only when
                // neither is a usable label.
                !isGenericTitle && !isTimeTitle && hostTitle.isNotBlank() -> hostTitle
                !isGenericText && !isTimeText && hostText.isNotBlank() -> hostText
                else -> "计时器运行中"
            }
        }
    }

    // Tapping anywhere outside the two buttons opens the notification.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenNotification)
            .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = bottomPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Left side: Live Timer Readout & Icon
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(activeColor.copy(alpha = 0.20f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Rounded.HourglassBottom,
                    contentDescription = "计时器",
                    modifier = Modifier
                        .size(22.dp)
                        .graphicsLayer {
                            // The scale is written inside the graphicsLayer block, so the pulse is
                            // applied at draw time. It only pulses while running with time left.
                            if (!isPaused && remainingSecs > 0) {
                                scaleX = pulseScale
                                scaleY = pulseScale
                            }
                        },
                    tint = activeColor,
                )
            }

            Column {
                Text(
                    text = formattedTime,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 22.sp,
                    letterSpacing = 0.5.sp,
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = primaryStatus,
                    color = if (remainingSecs == 0L && !isPaused) Color(0xFFEF4444) else activeColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        // Right side: Control Buttons
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Pause / Resume Button
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(activeColor)
                    .bounceClick {
                        // The new state is kept in a local because both branches below need the
                        // value after the toggle.
                        val willBePaused = !isPaused
                        isPaused = willBePaused

                        // Reset target timestamp to match current visually displayed time remaining
                        targetTimeMillis = System.currentTimeMillis() + remainingSecs * 1000L

                        // The host app's own intent is preferred, with the notification's content
                        // intent passed as the fallback.
                        if (pauseAction?.pendingIntent != null && notification != null) {
                            triggerAction(
                                context = context,
                                packageName = notification.packageName,
                                appPendingIntent = pauseAction.pendingIntent,
                                actionTitle = pauseAction.title,
                                fallbackPendingIntent = notification.contentIntent
                            )
                        } else if (notification != null) {
                            // Native fallback via repository repost so local state persists
                            val repository = SmartIslandRepositories.notificationRepository(context)
                            // The reposted actions carry null intents, so later taps on a reposted
                            // notification keep taking this repository branch. The resume literal
                            // here is one of the words the paused detection looks for.
                            val updatedActions = if (willBePaused) {
                                listOf(
                                    IslandNotificationAction("继续", null),
                                    IslandNotificationAction("重置", null)
                                )
                            } else {
                                listOf(
                                    IslandNotificationAction("暂停", null),
                                    IslandNotificationAction("重置", null)
                                )
                            }
                            // The copy records the remaining seconds both as text and as a fresh
                            // end time, so a recomposition from the repository starts from the
                            // same value shown now.
                            val repostedNotification = notification.copy(
                                title = if (willBePaused) "计时器（已暂停）" else "计时器",
                                text = TimerStopwatchParser.formatTime(remainingSecs),
                                timeMillis = System.currentTimeMillis() + remainingSecs * 1000L,
                                actionIntents = updatedActions,
                            )
                            repository.postNotification(repostedNotification)
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (isPaused) Icons.Rounded.PlayArrow else Icons.Rounded.Pause,
                    contentDescription = if (isPaused) "继续" else "暂停",
                    modifier = Modifier.size(20.dp),
                    tint = Color.Black,
                )
            }

            // Stop / Reset Button
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF27272A))
                    .bounceClick {
                        // The host stop intent is fired when one exists, but the steps after it
                        // run in either case.
                        if (stopAction?.pendingIntent != null && notification != null) {
                            triggerAction(
                                context = context,
                                packageName = notification.packageName,
                                appPendingIntent = stopAction.pendingIntent,
                                actionTitle = stopAction.title,
                                fallbackPendingIntent = notification.contentIntent
                            )
                        }
                        // The notification is always removed locally by key and the island
                        // collapses, so stop works even for hosts without a stop action; with a
                        // null notification only the collapse happens.
                        val repository = SmartIslandRepositories.notificationRepository(context)
                        notification?.key?.let { repository.removeNotification(it) }
                        onCollapse()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Rounded.Stop,
                    contentDescription = "停止",
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFFEF4444),
                )
            }
        }
    }
}
