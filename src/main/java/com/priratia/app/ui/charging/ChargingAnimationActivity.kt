/*
 * Shows a full-screen charging view: a pulsing glow behind a battery outline that is filled in
 * proportion to the charge, with the percentage and two hint lines below it. ChargingScreen takes
 * its first level from BatteryManager. While it is in composition, a receiver for battery-change
 * broadcasts keeps the level current. A coroutine polls the battery status every two seconds and
 * calls onClose once the status is neither charging nor full. A tap anywhere also calls onClose.
 * ChargingAnimationActivity shows the screen over the lock screen and passes finish as onClose, so
 * both exits end the activity.
 */
package com.priratia.app.ui.charging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priratia.app.ui.theme.BirthBlue
import com.priratia.app.ui.theme.BirthIndigo
import com.priratia.app.ui.theme.MyBirthTheme
import kotlinx.coroutines.delay

// ──────────────────────────────────────────────
//  Compose UI
// ──────────────────────────────────────────────
@Composable
fun ChargingScreen(onClose: () -> Unit) {
    val context = LocalContext.current

    // 1. 读取当前电量
    var level by remember { mutableIntStateOf(readBatteryLevel(context)) }

    // 监听电量变化（拔插时、电量变化时都会触发，自动刷新）
    DisposableEffect(Unit) {
        // Turns the raw level and scale extras into a percent. For example, level 45 with scale
        // 200 gives 4500 / 200 = 22 with integer division. A missing extra reads as -1 and a scale
        // of 0 would divide by zero, so either case leaves the level unchanged.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val nowLvl = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                if (nowLvl >= 0 && scale > 0) {
                    level = (nowLvl * 100 / scale).coerceIn(0, 100)
                }
            }
        }
        // This registration lives as long as the composition does, and the matching onDispose
        // below removes it.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Any exception from unregistering is ignored, so disposal always finishes.
        onDispose {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
            }
        }
    }

    // 监听拔出充电器 → 自动退出
    LaunchedEffect(Unit) {
        // 每 2 秒轮询一次充电状态
        while (isCharging(context)) { delay(2000) }
        // Also runs at once if the first check already reports no charging, including when no
        // battery intent is available.
        onClose()
    }

    // 2. 动画
    val infinite = rememberInfiniteTransition(label = "pulse")
    // Glow alpha runs from 0.20 to 0.55 and back over 1800 ms. Because it shares one transition
    // with glow, the two stay in step.
    val pulse by infinite.animateFloat(
        initialValue = 0.20f, targetValue = 0.55f,
        animationSpec = infiniteRepeatable(animation = tween(1800), repeatMode = RepeatMode.Reverse),
        label = "pulse",
    )
    // Glow radius in dp runs from 120 to 210. At its largest this exceeds half of the 340 dp
    // canvas.
    val glow by infinite.animateFloat(
        initialValue = 120f, targetValue = 210f,
        animationSpec = infiniteRepeatable(animation = tween(1800), repeatMode = RepeatMode.Reverse),
        label = "glow",
    )

    // The whole black area is clickable, so a tap anywhere closes the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable { onClose() },
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // 中央发光圆 + 电池
            Box(contentAlignment = Alignment.Center) {
                Canvas(modifier = Modifier.size(340.dp)) {
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(BirthBlue.copy(alpha = pulse), Color.Transparent),
                        ),
                        radius = glow.dp.toPx(),
                        center = center,
                    )
                }
                // BatteryIcon applies 220 as dp, so the icon is centered inside the glow.
                BatteryIcon(level = level, sizePx = 220f)
            }

            Spacer(Modifier.height(28.dp))
            Text(
                text = "$level%",
                color = Color.White,
                fontSize = 52.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Spacer(Modifier.height(8.dp))
            Text("正在充电", color = Color(0xFF9AA3C7), fontSize = 16.sp)
            Spacer(Modifier.height(4.dp))
            Text("轻触屏幕任意位置退出", color = Color(0x66FFFFFF), fontSize = 12.sp)
        }
    }
}

/**
 * 充电条：背景是空的电池外框，里面按电量比例填充从左向右的蓝色渐变。
 * 仅依赖当前 [level]，填充宽度按比例即时反映。
 */
@Composable
fun BatteryIcon(level: Int, sizePx: Float, modifier: Modifier = Modifier) {
    // The canvas is a square of sizePx dp, while stroke widths, corner radii and padding are raw
    // pixels. The terminal tab starts at 90% of the width and is 6 px wider than the remaining
    // 10%, so it reaches past the right edge. It is centered vertically at 32% of the height.
    Canvas(modifier = modifier.size(sizePx.dp)) {
        val w = size.width
        val h = size.height
        val cornerR = CornerRadius(24f, 24f)

        // 1. 外框（白边）
        drawRoundRect(
            color = Color(0x66FFFFFF),
            topLeft = Offset(0f, 0f),
            size = Size(w, h),
            cornerRadius = cornerR,
            style = Stroke(8f),
        )
        // 2. 充电口小柱子
        drawRoundRect(
            color = Color(0x66FFFFFF),
            topLeft = Offset(w - (w * 0.10f), (h - h * 0.32f) / 2f),
            size = Size(w * 0.10f + 6f, h * 0.32f),
            cornerRadius = CornerRadius(6f, 6f),
        )
        // 3. 内部填充（按电量比例）
        val padding = 14f
        val fillMaxW = w - 2 * padding
        // For example, w = 600 px gives fillMaxW = 572. At level 45 that is 572 × 0.45 = 257.4 px,
        // always starting at the left padding. The fill height is h − 28.
        val fillW = fillMaxW * (level.coerceIn(0, 100) / 100f)
        // Widths of 2 px or less are skipped, so a level of 0 draws no fill at all.
        if (fillW > 2f) {
            drawRoundRect(
                brush = Brush.horizontalGradient(
                    listOf(BirthBlue, BirthIndigo),
                ),
                topLeft = Offset(padding, padding),
                size = Size(fillW, h - 2 * padding),
                cornerRadius = CornerRadius(14f, 14f),
            )
        }

        // Uses the same geometry as the white frame, so at 20% or below the red stroke is drawn
        // over that frame.
        if (level <= 20) {
            // 低电量警示叠加
            drawRoundRect(
                color = Color(0xFFFF5252),
                topLeft = Offset(0f, 0f),
                size = Size(w, h),
                cornerRadius = cornerR,
                style = Stroke(8f),
            )
        }
    }
}

// ──────────────────────────────────────────────
//  helpers
// ──────────────────────────────────────────────
private fun readBatteryLevel(context: Context): Int {
    // Returns 0 if the service is unavailable. Any negative property value is clamped to 0.
    val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return 0
    return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).coerceIn(0, 100)
}

private fun isCharging(context: Context): Boolean {
    // A null receiver registers nothing and only returns the current sticky battery intent, or
    // null if there is none.
    val intent = context.registerReceiver(
        null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    ) ?: return false
    val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
    // A full battery counts as charging, so the screen stays open at 100% while the charger is
    // still plugged in.
    return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
}

/** Full-screen-intent target of PowerConnectionReceiver's notification: shows ChargingScreen over the lock screen. */
class ChargingAnimationActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These two calls let the activity appear above the lock screen and wake the display when
        // it starts.
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        setContent {
            // Passing finish means both the unplug check and a tap end this activity.
            MyBirthTheme { ChargingScreen(onClose = ::finish) }
        }
    }
}
