/*
 * Shows a person's age since a stored birthday as live, ticking numbers in Jetpack Compose.
 * AgeScreen collects the birthday from BirthdayRepository and refreshes a LocalDateTime about once
 * a second. With no birthday it shows WelcomePrompt; otherwise ClockContent passes the birthday
 * and current time to BirthdayCalculator and renders the results through RollingNumber, which
 * gives each digit position its own slide animation. Behind the content, a 40-second looping
 * Canvas draws drifting glows and particles. The date picker moves between LocalDate and UTC epoch
 * millis, and confirming saves through the repository in a coroutine.
 */
package com.dortedex.smartisland.birth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.sin

/**
 * 情绪色板 — 取自当前 Material 3 配色方案。
 */
private data class AgePalette(
    val accent: Color,
    val accent2: Color,
    val text: Color,
    val dim: Color,
    val card: Color,
    val cardBorder: Color,
    val bgTop: Color,
    val bgBottom: Color
)

/** 根据当前 Material 3 配色方案派生出应用内部使用的色板 */
@Composable
private fun rememberAgePalette(): AgePalette {
    /**
     * Nothing is cached: every composable calls this again, so colors follow MaterialTheme at
     * once, for example on a switch between light and dark schemes.
     */
    val scheme = MaterialTheme.colorScheme
    return AgePalette(
        accent = scheme.primary,
        accent2 = scheme.secondary,
        text = scheme.onSurface,
        dim = scheme.onSurfaceVariant,
        card = scheme.surface,
        cardBorder = scheme.outlineVariant,
        bgTop = scheme.background,
        bgBottom = scheme.surfaceVariant
    )
}

/**
 * 生日年龄页：未设置生日时显示欢迎引导，已设置时显示实时流逝的岁月。
 *
 * 视觉上整页都"活着"：
 * - 背景有极慢缓动的首尾相连的流光（径向光斑 + 漂浮粒子，周期内回到初始形态）
 * - 每个数字滚动时发生平滑的上下切换位移
 */
@Composable
fun AgeScreen() {
    val context = LocalContext.current
    val p = rememberAgePalette()
    // remember has no key, so one repository is created per composition and kept even if the
    // context changes.
    val repository = remember { BirthdayRepository(context) }
    // Until the repository flow emits, birthday is null, so the first frames show the welcome
    // prompt even when a birthday is already stored.
    val birthday by repository.birthday.collectAsState(initial = null)
    // This is the single clock for the page: every reader of now recomposes on each assignment,
    // which drives all the derived values and rolling digits below.
    var now by remember { mutableStateOf(LocalDateTime.now()) }
    // The Unit key starts this loop once and cancels it when AgeScreen leaves the composition. The
    // delay is not aligned to second boundaries, so ticks drift slightly against the wall clock.
    LaunchedEffect(Unit) {
        while (true) {
            now = LocalDateTime.now()
            delay(1000L)
        }
    }
    // Both the header button and the welcome button set this flag, and the dialog below reads it.
    var showDatePicker by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // background comes before windowInsetsPadding, so the gradient fills the area behind the
    // system bars while the children, including the animated background, are inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(p.bgTop, p.bgBottom))
            )
            .windowInsetsPadding(WindowInsets.safeDrawing),
        contentAlignment = Alignment.TopStart
    ) {
        // 后台首尾相连的缓动流光
        FlowingLightBackground()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "流光",
                    color = p.text,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                TextButton(onClick = { showDatePicker = true }) {
                    Text("修改生日", color = p.accent)
                }
            }
            Spacer(Modifier.height(12.dp))
            if (birthday == null) {
                WelcomePrompt(onClick = { showDatePicker = true })
            } else {
                // birthday is a delegated property, so Kotlin gives no smart cast; the !! relies
                // on the null check just above in the same composition.
                ClockContent(birth = birthday!!, now = now)
            }
            Spacer(Modifier.height(16.dp))
        }
    }

    // The dialog closes at once, without waiting for the save; the new date reaches the screen
    // only when the repository flow emits it.
    if (showDatePicker) {
        BirthdayPickerDialog(
            initial = birthday,
            onDismiss = { showDatePicker = false },
            onConfirm = { picked ->
                scope.launch { repository.saveBirthday(picked) }
                showDatePicker = false
            }
        )
    }
}

/**
 * 后台流光效果：
 * - 数学上让状态时间 `t ∈ [0,1]` 通过 `sin(2πt)` 驱动所有光斑位置，40 秒后正好回到起点，
 *   所以重复播放时是首尾相接的“循环流动”，而不是每次跳回原点。
 * - 先画两个超大径向渐变光斑（accent / accent2 各一团），分别在画布左上和右下缓慢漂移。
 * - 再叠加一批半透明圆点粒子，按各自正弦相位在原位附近微微浮动。
 * - 速度刻意做慢（40 秒一圈），让用户的注意力始终是中间的岁月数字。
 */
@Composable
private fun FlowingLightBackground() {
    val p = rememberAgePalette()
    val transition = rememberInfiniteTransition(label = "flowBg")
    // With linear easing and Restart, t=1 and t=0 give the same sin(2πt), so the jump back to 0
    // cannot be seen. At t=0.25, angle is π/2 and each sine term without a phase offset is at its
    // peak.
    val t by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(40_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart   // t 0→1 后正好闭环，不会出现跳变
        ),
        label = "flowT"
    )

    // 散布粒子：固定位置 + 相位 + 振幅
    val particles = remember {
        // remember without keys builds the list once. Because 37 and 61 share no factor with 100,
        // the 28 indices give 28 distinct x and y slots; for example i=3 gives x=0.11, y=0.83. The
        // ranges are ampX 0.035–0.067, ampY 0.028–0.058, size 0.008–0.020 of the width and alpha
        // 0.05–0.14.
        List(28) { i ->
            FlowParticle(
                x = ((i * 37) % 100) / 100f,
                y = ((i * 61) % 100) / 100f,
                ampX = 0.035f + (i % 5) * 0.008f,
                ampY = 0.028f + (i % 4) * 0.010f,
                // 让不同粒子的初相位呈现均匀分布但相互错开，整体不会同步漂移。
                phaseX = (i * 1.7f),
                phaseY = (i * 2.3f),
                size = 0.008f + (i % 3) * 0.006f,
                alpha = 0.05f + (i % 4) * 0.03f,
                tint = i % 3                       // 0=accent, 1=accent2, 2=text
            )
        }
    }

    // t is read inside the draw lambda, so each animation frame triggers a redraw of the Canvas
    // rather than a recomposition of this function.
    Canvas(modifier = Modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        val angle = t * 2f * PI.toFloat()

        // ---- 主光斑（首尾相连的呼吸）----
        // 半径大到能覆盖半个画布，整体光感柔。
        run {
            // The inner term maps sin into [0,1], so cx stays in 0.22–0.40 and cy in 0.20–0.34 of
            // the canvas. The 1.2 phase offset makes the center trace a closed loop instead of a
            // straight line.
            val cx = (sin(angle) * 0.5f + 0.5f) * 0.18f + 0.22f
            val cy = (sin(angle + 1.2f) * 0.5f + 0.5f) * 0.14f + 0.20f
            val centerA = Offset(cx * w, cy * h)
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(p.accent.copy(alpha = 0.08f), Color.Transparent),
                    center = centerA, radius = w * 0.55f
                ),
                radius = w * 0.55f,
                center = centerA
            )
        }
        run {
            // Mirrored from the top-left spot: cx moves over 0.62–0.78 and cy over 0.68–0.82, with
            // different phase offsets so the two spots never move in step.
            val cx = 0.78f - 0.16f * (sin(angle + 0.8f) * 0.5f + 0.5f)
            val cy = 0.82f - 0.14f * (sin(angle + 2f) * 0.5f + 0.5f)
            val centerB = Offset(cx * w, cy * h)
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(p.accent2.copy(alpha = 0.08f), Color.Transparent),
                    center = centerB, radius = w * 0.55f
                ),
                radius = w * 0.55f,
                center = centerB
            )
        }

        // ---- 浮动粒子 ----
        for (pa in particles) {
            // Base position plus a sine offset: with x=0.99 and ampX up to 0.067, a particle can
            // cross the edge and be drawn partly off the canvas.
            val px = (pa.x + pa.ampX * sin(pa.phaseX + angle)) * w
            val py = (pa.y + pa.ampY * sin(pa.phaseY + angle)) * h
            // Radius is scaled by width only, so particles stay round on any aspect ratio.
            val r = pa.size * w
            // tint comes from i % 3, so only 0, 1 and 2 occur, and 2 falls through to the text
            // color.
            val tint = when (pa.tint) { 0 -> p.accent; 1 -> p.accent2; else -> p.text }
            drawCircle(color = tint.copy(alpha = pa.alpha), radius = r, center = Offset(px, py))
        }
    }
}

/** 单个背景粒子参数。 */
private data class FlowParticle(
    val x: Float,
    val y: Float,
    val ampX: Float,
    val ampY: Float,
    val phaseX: Float,
    val phaseY: Float,
    val size: Float,
    val alpha: Float,
    val tint: Int
)

/**
 * 滚动数字：把给定字符串渲染成多个 [RollingDigit]。
 * 应用场景：年龄 / 总天数 / 倒计时 等需要保留视觉"活性"的数字。
 *
 * 实现要点：
 * - 每一位（数字）独立做一次 [AnimatedContent] 切换，新数字从底部或顶部滑入，
 *   旧数字反向滑出 —— 增 / 减两个方向各自有不同入动画，体现"上涨 / 下落"含义。
 * - 位宽按字号比例估算（`width = fontSize * 0.72`）：让 0/1/2/3 等不同字形也能等宽，
 *   避免切换时数字抖动。
 * - 标点（小数点、负号、空格等）走静态渲染，不参与滚动。
 */
@Composable
private fun RollingNumber(
    text: String,
    fontSize: TextUnit,
    color: Color,
    fontWeight: FontWeight = FontWeight.ExtraBold
) {
    /**
     * Digit slots have no key and are matched by their position in the string. When the length
     * changes, for example "9" becoming "10", each slot animates from whatever it showed before,
     * and a slot that switches between a digit and a separator loses its animation state.
     */
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        for (ch in text) {
            // isDigit also accepts non-ASCII digits; digitToInt turns them into values, and
            // RollingDigit redraws them with d.toString().
            if (ch.isDigit()) {
                RollingDigit(
                    digit = ch.digitToInt(),
                    fontSize = fontSize,
                    color = color,
                    fontWeight = fontWeight
                )
            } else {
                Text(text = ch.toString(), color = color, fontSize = fontSize, fontWeight = fontWeight)
            }
        }
    }
}

/**
 * 单个数字的滚动动画。
 * - [AnimatedContent] 通过 `targetState` 检测数字变化并触发切换动画。
 * - 切换动画按数字大小分向：变大时新数字从上方落入，变小时新数字从下方推入，
 *   视觉上能反映出"随时间流失 / 增长"的方向。
 */
@Composable
private fun RollingDigit(
    digit: Int,
    fontSize: TextUnit,
    color: Color,
    fontWeight: FontWeight
) {
    val density = LocalDensity.current
    // 每位宽度取字号的 0.72 倍，换算为 dp
    val boxWidth: Dp = with(density) { (fontSize * 0.72f).toDp() }
    // The direction follows the numeric comparison only. A rollover from 9 to 0 counts as a
    // decrease, so the new 0 enters from below. The 450 ms transitions end before the next
    // one-second tick.
    AnimatedContent(
        targetState = digit,
        modifier = Modifier.width(boxWidth),
        transitionSpec = {
            // 数字变大 → 新数字自上方滑入、旧数字向下滑出；反之亦然。
            if (targetState > initialState) {
                (slideInVertically(animationSpec = tween(450)) { -it } +
                    fadeIn(animationSpec = tween(450), initialAlpha = 0f)).togetherWith(
                    slideOutVertically(animationSpec = tween(450)) { it } +
                        fadeOut(animationSpec = tween(450), targetAlpha = 0f)
                )
            } else {
                (slideInVertically(animationSpec = tween(450)) { it } +
                    fadeIn(animationSpec = tween(450), initialAlpha = 0f)).togetherWith(
                    slideOutVertically(animationSpec = tween(450)) { -it } +
                        fadeOut(animationSpec = tween(450), targetAlpha = 0f)
                )
            }
        },
        label = "digit"
    ) { d ->
        Text(
            text = d.toString(),
            modifier = Modifier.fillMaxWidth(),
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * onClick is supplied by AgeScreen and opens the birthday dialog.
 */
@Composable
private fun WelcomePrompt(onClick: () -> Unit) {
    val p = rememberAgePalette()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 72.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            "记录你来到这个世界的时间",
            color = p.text,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "设置生日后，将实时显示你已活过的每一秒",
            color = p.dim,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(40.dp))
        Button(
            onClick = onClick,
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 8.dp),
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.buttonColors(containerColor = p.accent)
        ) {
            Text(
                "等待播放起来",
                fontSize = 14.sp
            )
        }
    }
}

@Composable
private fun ClockContent(
    birth: LocalDate,
    now: LocalDateTime
) {
    // Every value below is recomputed on each recomposition, which means once per tick of now in
    // AgeScreen.
    val p = rememberAgePalette()
    val countdown = BirthdayCalculator.nextBirthdayCountdown(birth, now)
    val isBirthday = BirthdayCalculator.isBirthdayToday(birth, now.toLocalDate())
    val yearsExact = BirthdayCalculator.ageYearsDecimal(birth, now)
    // The format uses the default locale, so the decimal separator can vary and is drawn as static
    // text. One second is about 3.2e-8 of a year, so if the value grows at that rate, roughly the
    // last three decimals change on each tick.
    val yearsText = "%.10f".format(yearsExact)
    val months = BirthdayCalculator.totalMonths(birth, now)
    val weeks = BirthdayCalculator.totalWeeks(birth, now)
    val days = BirthdayCalculator.totalDays(birth, now)
    val hours = BirthdayCalculator.totalHours(birth, now)
    val minutes = BirthdayCalculator.totalMinutes(birth, now)
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // ─── 第一段：年龄数字
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("你已经", color = p.text, fontSize = 26.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.width(6.dp))
            RollingNumber(yearsText, 30.sp, p.text)
            Spacer(Modifier.width(6.dp))
            Text("岁了", color = p.text, fontSize = 26.sp, fontWeight = FontWeight.Medium)
        }

        Spacer(Modifier.height(12.dp))
        Text(
            "在这个世界上，你已经存在",
            color = p.dim,
            fontSize = 15.sp
        )

        Spacer(Modifier.height(28.dp))

        // ─── 第二段：各单位换算卡片
        AgeCard {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // ConvertUnit 内部会调用 RollingNumber：当数值变化时触发滚动动画
                    ConvertUnit(yearsExact.toLong(), "年"); ConvertUnit(months, "月"); ConvertUnit(weeks, "周")
                }
                Spacer(Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    ConvertUnit(days, "天")
                    ConvertUnit(hours, "小时")
                    ConvertUnit(minutes, "分钟")
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // ─── 第三段：生日倒计时
        AgeCard {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The countdown is computed on every tick even on the birthday itself, when it is
                // not shown.
                if (isBirthday) {
                    Text(
                        "🎂 今天是你生日！",
                        color = p.text,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "祝你生日快乐",
                        color = p.dim,
                        fontSize = 14.sp
                    )
                } else {
                    Text(
                        "距离下一个生日",
                        color = p.dim,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CountdownUnit(countdown.days, "天")
                        Spacer(Modifier.width(16.dp))
                        CountdownUnit(countdown.hours, "时")
                        Spacer(Modifier.width(16.dp))
                        CountdownUnit(countdown.minutes, "分")
                        Spacer(Modifier.width(16.dp))
                        CountdownUnit(countdown.seconds, "秒")
                    }
                }
            }
        }
    }
}

/**
 * The border modifier uses the same 20 dp shape as the card, so the outline follows the rounded
 * corners.
 */
@Composable
private fun AgeCard(content: @Composable () -> Unit) {
    val p = rememberAgePalette()
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, p.cardBorder, RoundedCornerShape(20.dp)),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = p.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        content = { content() }
    )
}

/**
 * 单元格 (年 / 月 / 周 / 天 / 小时 / 分钟) —— 数字走 [RollingNumber]：变化时数字上下切换；
 * 不发生任何 fraction-based 的 scale / alpha 动画。
 */
@Composable
private fun ConvertUnit(value: Long, unit: String) {
    val p = rememberAgePalette()
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // %,d inserts the locale's grouping separator, for example 1234567 becomes "1,234,567";
        // the separators are static, so only the digit slots roll.
        RollingNumber("%,d".format(value), 24.sp, p.text, FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(unit, color = p.dim, fontSize = 13.sp)
    }
}

@Composable
private fun CountdownUnit(value: Long, unit: String) {
    val p = rememberAgePalette()
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // padStart keeps at least two slots, so 10 turning into 09 rolls each digit in place; 5
        // becomes "05", and 123 is left as it is.
        RollingNumber("$value".padStart(2, '0'), 30.sp, p.text, FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(unit, color = p.dim, fontSize = 12.sp)
    }
}

/**
 * 出生日期选择对话框
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BirthdayPickerDialog(
    initial: LocalDate?,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate) -> Unit
) {
    val p = rememberAgePalette()
    // This state is created when the dialog is composed. Since the dialog leaves the composition
    // on close, each opening starts again from the stored birthday, or from today if there is
    // none. The selectable years run from 1900 to the current year.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = (initial ?: LocalDate.now())
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli(),
        yearRange = 1900..LocalDate.now().year
    )
    // Tapping outside or pressing cancel calls onDismiss. Confirming with no selected date does
    // nothing, and the dialog stays open.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val millis = state.selectedDateMillis
                if (millis != null) {
                    // The picker works in UTC millis, so the date is converted back in UTC, as the
                    // initial millis were built.
                    val date = Instant.ofEpochMilli(millis)
                        .atZone(ZoneOffset.UTC)
                        .toLocalDate()
                    onConfirm(date)
                }
            }) { Text("确定", color = p.accent) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消", color = p.dim) }
        }
    ) {
        // With the mode toggle hidden, the user cannot switch from the calendar to the text input
        // mode.
        DatePicker(state = state, showModeToggle = false)
    }
}
