/*
 * Renders the media player view. It shows the artwork or a note badge, the title and artist, an
 * animated visualizer, and a row of transport buttons taken from the notification's actions. When
 * present, the large icon serves as both the thumbnail and, if enabled in settings, a dimmed
 * background behind everything. The buttons fire their action through triggerAction. Unlike most
 * views here, they never collapse the island or remove the entry.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun MusicExpanded(n: IslandNotification, bottomPadding: Dp, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val activeColor = Color(settings.musicVisualizerColor)
    // The bitmap conversion reruns only when largeIcon changes, not on every recomposition.
    val artwork = remember(n.largeIcon) { n.largeIcon?.asImageBitmap() }

    Box(modifier = Modifier.fillMaxWidth()) {
        if (artwork != null && settings.enableMusicArtworkBackground) {
            // matchParentSize sizes the image to the box without adding to its size, so the column
            // below sets the height. The crop fills that area at 30% opacity.
            Image(artwork, contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop, alpha = 0.3f)
        }
        Column(modifier = Modifier.fillMaxWidth()) {
            // Zero bottom padding here, because the transport row below carries bottomPadding.
            ExpandedRow(0.dp) {
                if (artwork != null) {
                    Image(artwork, contentDescription = n.title, modifier = Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop)
                } else {
                    ModeBadge(Icons.Rounded.MusicNote, activeColor, "音乐")
                }
                // Blank text falls back to the app name.
                HeadlineColumn(n.title.ifBlank { "正在播放" }, n.text.ifBlank { n.appName }, activeColor, Modifier.weight(1f))
                MusicVisualizer(activeColor)
            }
            // Transport buttons in the app's own order, each picked an icon by its title.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 10.dp, end = 18.dp, bottom = bottomPadding),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                // At most five buttons, spaced evenly. With no actions the row is empty but keeps
                // its padding.
                n.actionIntents.take(5).forEach { a ->
                    val title = a.title.lowercase()
                    // The checks run in order on the lowercased title. "Previous track" gets the
                    // previous icon and "Pause" the pause icon. Anything unmatched, including
                    // "Play" or "Stop", gets the play icon.
                    val icon = when {
                        title.contains("prev") || title.contains("上一") -> Icons.Rounded.SkipPrevious
                        title.contains("next") || title.contains("下一") -> Icons.Rounded.SkipNext
                        title.contains("pause") || title.contains("暂停") -> Icons.Rounded.Pause
                        else -> Icons.Rounded.PlayArrow
                    }
                    RoundButton(icon, a.title, Color.White.copy(alpha = 0.12f), Color.White) {
                        // No collapse follows, so the view stays open after each press.
                        triggerAction(context, n.packageName, a.pendingIntent, a.title, n.contentIntent)
                    }
                }
            }
        }
    }
}

/** Four bars bouncing at different speeds. */
@Composable
private fun MusicVisualizer(color: Color) {
    // One infinite transition drives all four bars.
    val transition = rememberInfiniteTransition("musicVisualizer")
    Row(modifier = Modifier.height(22.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Bottom) {
        // Each duration, in milliseconds, sets one bar's half cycle. RepeatMode.Reverse runs from
        // 0.25 to 1 and back, so the first bar takes 840 ms for a full bounce. The differing
        // lengths keep the bars out of step.
        listOf(420, 560, 380, 500).forEachIndexed { i, duration ->
            val fraction by transition.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(duration, easing = FastOutSlowInEasing), RepeatMode.Reverse),
                label = "bar$i",
            )
            // A bar is 22dp tall before scaling, so at its low point it shows 5.5dp.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(22.dp)
                    .graphicsLayer {
                        // Scaled in the layer from the bottom edge, so the bars move without recomposing.
                        scaleY = fraction
                        // The pivot is the horizontal centre of the bottom edge. Together with the
                        // row's bottom alignment, this makes the bars grow upward from a shared
                        // baseline.
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    }
                    .clip(RoundedCornerShape(2.dp))
                    .background(color),
            )
        }
    }
}
