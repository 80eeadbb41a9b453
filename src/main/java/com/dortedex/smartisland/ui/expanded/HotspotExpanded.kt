/*
 * Renders the expanded hotspot entry. Tapping the row opens the notification. The close button
 * only collapses the island and leaves the entry in the repository, unlike the Bluetooth and
 * flashlight views.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.WifiTethering
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun HotspotExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val activeColor = Color(settings.hotspotColor)

    ExpandedRow(bottomPadding, onClick = onOpenNotification) {
        ModeBadge(Icons.Rounded.WifiTethering, activeColor, "热点")
        // A blank title or text falls back to fixed labels.
        HeadlineColumn(n.title.ifBlank { "个人热点" }, n.text.ifBlank { "已开启" }, activeColor, Modifier.weight(1f))
        RoundButton(Icons.Rounded.Close, "收起", Color(0xFF27272A), Color.White, onCollapse)
    }
}
