/*
 * Renders an incoming call with decline and answer buttons built from the notification's actions.
 * Both buttons pass triggerAction the chosen action's pending intent, its title or a fixed label,
 * and the content intent. Only decline also removes the entry from the repository before
 * collapsing.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun IncomingCallExpanded(n: IslandNotification, bottomPadding: Dp, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val activeColor = Color(settings.callColor)
    // Dialers order their actions decline, answer; titles are checked first.
    val declineAction = n.actionMatching("decline", "reject", "hang up", "end", "拒绝", "挂断")
        ?: n.actionIntents.firstOrNull().takeIf { n.actionIntents.size > 1 }
    val answerAction = n.actionMatching("answer", "accept", "接听")
        ?: n.actionIntents.lastOrNull { it != declineAction }

    ExpandedRow(bottomPadding) {
        AppIcon(n, 44.dp)
        HeadlineColumn(n.title.ifBlank { "未知来电" }, n.text.ifBlank { "来电" }, activeColor, Modifier.weight(1f))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            RoundButton(Icons.Rounded.CallEnd, "拒绝", Color(0xFFEF4444), Color.White) {
                triggerAction(context, n.packageName, declineAction?.pendingIntent, declineAction?.title ?: "拒绝", n.contentIntent)
                SmartIslandRepositories.notificationRepository(context).removeNotification(n.key)
                onCollapse()
            }
            RoundButton(Icons.Rounded.Call, "接听", activeColor, Color.Black) {
                triggerAction(context, n.packageName, answerAction?.pendingIntent, answerAction?.title ?: "接听", n.contentIntent)
                // After answering, the entry stays in the repository.
                onCollapse()
            }
        }
    }
}
