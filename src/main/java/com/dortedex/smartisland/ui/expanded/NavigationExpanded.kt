/*
 * Renders turn-by-turn guidance. The turn direction is read from the title to pick an icon, and
 * the text, title and app name fill three stacked lines. Tapping the row opens the notification,
 * and the close button only collapses the island.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TurnLeft
import androidx.compose.material.icons.rounded.TurnRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Straight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun NavigationExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val activeColor = Color(settings.navigationColor)
    // The title holds the next turn and the text the distance to it.
    val turn = n.title.lowercase()
    // Left is checked before right, so a title naming both turns gets the left icon. A title
    // naming neither, such as "Continue", gets the straight icon.
    val icon = when {
        turn.contains("left") || turn.contains("左") -> Icons.Rounded.TurnLeft
        turn.contains("right") || turn.contains("右") -> Icons.Rounded.TurnRight
        else -> Icons.Rounded.Straight
    }

    ExpandedRow(bottomPadding, onClick = onOpenNotification) {
        ModeBadge(icon, activeColor, "导航")
        Column(modifier = Modifier.weight(1f)) {
            // The distance line leads, at 22sp in the active colour, above the white turn text.
            Text(n.text.ifBlank { "导航中" }, color = activeColor, fontWeight = FontWeight.Bold, fontSize = 22.sp, maxLines = 1)
            Text(n.title, color = Color.White, fontSize = 14.sp, maxLines = 2)
            Text(n.appName.ifBlank { "导航" }, color = Color(0xFFB7C0CA), fontSize = 11.sp, maxLines = 1)
        }
        RoundButton(Icons.Rounded.Close, "收起", Color(0xFF27272A), Color.White, onCollapse)
    }
}
