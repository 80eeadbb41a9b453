/*
 * Holds the building blocks the expanded views compose: the padded row they sit in, the round
 * badge and button, headline and chip text, and an app-icon lookup. It also has a finder that
 * picks an action by its title and a ticking elapsed-seconds counter. Only the row, chip and
 * button take click handlers, and the callers decide what a click does. elapsedSeconds keeps its
 * own state and coroutine, which restart when its inputs change.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.model.IslandNotificationAction
import com.dortedex.smartisland.ui.bounceClick
import kotlinx.coroutines.delay

// Pieces shared by the expanded views, laid out as TimerExpanded lays out its own.

/** The padded row every expanded view sits in; the whole row opens the notification when [onClick] is set. */
@Composable
internal fun ExpandedRow(bottomPadding: Dp, onClick: (() -> Unit)? = null, content: @Composable RowScope.() -> Unit) {
    // clickable sits before padding, so the padded edges are part of the tap area. Without onClick
    // the row adds no click handling. Children are spaced 14dp apart and centred vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = bottomPadding),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
internal fun ModeBadge(icon: ImageVector, color: Color, description: String) {
    // A 44dp circle filled with the colour at 20% alpha, holding a 22dp icon in the full colour.
    Box(
        modifier = Modifier.size(44.dp).clip(CircleShape).background(color.copy(alpha = 0.20f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(22.dp), tint = color)
    }
}

/** A bold white headline over a coloured status line. */
@Composable
internal fun HeadlineColumn(headline: String, status: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier) {
        // The headline keeps to one line and the status to two, both cut with an ellipsis.
        Text(headline, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 17.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(modifier = Modifier.height(2.dp))
        Text(status, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
internal fun RoundButton(icon: ImageVector, description: String, background: Color, tint: Color, onClick: () -> Unit) {
    // Clipping comes before background and bounceClick, so both the fill and the touch area are
    // the 40dp circle.
    Box(
        modifier = Modifier.size(40.dp).clip(CircleShape).background(background).bounceClick(onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(20.dp), tint = tint)
    }
}

/** A text chip for a notification action. */
@Composable
internal fun ActionChip(title: String, color: Color, onClick: () -> Unit) {
    Text(
        title,
        modifier = Modifier.clip(CircleShape).background(color.copy(alpha = 0.18f)).bounceClick(onClick).padding(horizontal = 12.dp, vertical = 6.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/** The notification's large icon, else the app's launcher icon; nothing when neither resolves. */
@Composable
internal fun AppIcon(notification: IslandNotification, size: Dp, useLargeIcon: Boolean = true) {
    val context = LocalContext.current
    // Keyed on the package, the bitmap and the flag, so the lookup reruns only when one of them
    // changes. The large icon is used only when useLargeIcon is true. Otherwise, or when it is
    // null, the launcher icon is fetched at 96 by 96 pixels, and a failing lookup such as an
    // unknown package yields null.
    val bitmap = remember(notification.packageName, notification.largeIcon, useLargeIcon) {
        notification.largeIcon?.takeIf { useLargeIcon }?.asImageBitmap()
            ?: runCatching { context.packageManager.getApplicationIcon(notification.packageName).toBitmap(96, 96).asImageBitmap() }.getOrNull()
    }
    if (bitmap != null) {
        Image(bitmap = bitmap, contentDescription = notification.appName, modifier = Modifier.size(size).clip(CircleShape))
    }
}

/** The first action whose title contains one of [words] (case-insensitive). */
internal fun IslandNotification.actionMatching(vararg words: String): IslandNotificationAction? =
    actionIntents.firstOrNull { action -> words.any { action.title.contains(it, ignoreCase = true) } }

/** Seconds since [startMillis], ticking twice a second while [running]. */
@Composable
internal fun elapsedSeconds(startMillis: Long, running: Boolean = true): Long {
    // now resets when startMillis changes, so a new start does not briefly show the old count.
    var now by remember(startMillis) { mutableLongStateOf(System.currentTimeMillis()) }
    // The effect restarts when either key changes. When running is false the loop body never runs,
    // so now keeps its last value and the count freezes.
    LaunchedEffect(startMillis, running) {
        while (running) {
            now = System.currentTimeMillis()
            delay(500L)
        }
    }
    // Whole seconds, rounded down: 2600 ms gives 2. A start in the future gives 0 rather than a
    // negative count.
    return ((now - startMillis) / 1000L).coerceAtLeast(0L)
}
