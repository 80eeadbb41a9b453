/*
 * Renders a generic live activity: a header with badge, app name, title and text, and below it a
 * progress bar and up to three action chips. The outer column carries the open-notification click.
 * The bottom padding goes to the lower column, so the header row gets zero bottom padding and no
 * click of its own.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun LiveActivityExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val activeColor = Color(settings.liveActivityColor)

    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenNotification)) {
        ExpandedRow(0.dp) {
            ModeBadge(Icons.Rounded.Bolt, activeColor, "实时活动")
            Column(modifier = Modifier.weight(1f)) {
                Text(n.appName.ifBlank { "实时活动" }, color = Color(0xFFB7C0CA), fontSize = 11.sp, maxLines = 1)
                // Title and text are passed as they are, with no fallback text.
                HeadlineColumn(n.title, n.text, activeColor)
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 10.dp, end = 18.dp, bottom = bottomPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Unlike the download view, no bar at all shows here for a negative progress.
            if (n.progress >= 0) ProgressBar(n.progress, activeColor)
            if (n.actionIntents.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Actions past the third are dropped. Each chip passes its own intent and
                    // title, along with the content intent, to triggerAction, then collapses the
                    // island.
                    n.actionIntents.take(3).forEach { a ->
                        ActionChip(a.title, activeColor) {
                            triggerAction(context, n.packageName, a.pendingIntent, a.title, n.contentIntent)
                            onCollapse()
                        }
                    }
                }
            }
        }
    }
}
