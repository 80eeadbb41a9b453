/*
 * Renders an ordinary notification with its app row, title, text and up to three action chips. It
 * also hosts an inline reply box for actions that accept remote input. Choosing such an action
 * swaps the chips for a text field and send button and reports true through onReplyStateChanged;
 * the matching false comes from a disposal effect. Sending fills the action's remote inputs
 * through sendReply, then removes the entry and collapses the island. Other chips fire through
 * triggerAction and collapse.
 */
package com.dortedex.smartisland.ui.expanded

import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.model.IslandNotificationAction

@Composable
fun NotificationExpanded(
    n: IslandNotification,
    bottomPadding: Dp,
    onOpenNotification: () -> Unit,
    onCollapse: () -> Unit,
    showActions: Boolean,
    settings: SmartIslandSettings,
    onReplyStateChanged: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val activeColor = Color(settings.notificationDotColor)
    // The action whose inline reply row is open, if any. Closing it (or leaving the page) reports false.
    var replyAction by remember(n.key) { mutableStateOf<IslandNotificationAction?>(null) }
    var replyText by remember(n.key) { mutableStateOf("") }
    // Through this, onDispose calls the latest callback, even if the caller passes a new lambda
    // after the effect started.
    val currentReplyState by rememberUpdatedState(onReplyStateChanged)
    val replying = replyAction != null
    // Keyed on replying. When it flips from true to false, the old effect is disposed with its
    // captured true and reports false. An effect created while not replying reports nothing when
    // disposed.
    DisposableEffect(n.key, replying) {
        onDispose { if (replying) currentReplyState(false) }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !replying, onClick = onOpenNotification)
            .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The launcher icon is shown here, never the notification's large icon.
            AppIcon(n, 20.dp, useLargeIcon = false)
            Text(n.appName.ifBlank { n.packageName }, color = activeColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
        Text(n.title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (n.text.isNotBlank()) {
            Text(n.text, color = Color(0xFFB7C0CA), fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        val action = replyAction
        if (action != null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextField(
                    value = replyText,
                    onValueChange = { replyText = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("回复…", fontSize = 13.sp) },
                    singleLine = true,
                    shape = RoundedCornerShape(20.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color(0xFF27272A),
                        unfocusedContainerColor = Color(0xFF27272A),
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
                RoundButton(Icons.AutoMirrored.Rounded.Send, "发送", activeColor, Color.Black) {
                    // Blank or whitespace-only text does nothing and leaves the reply row open.
                    if (replyText.isNotBlank()) {
                        sendReply(context, n, action, replyText)
                        // Clearing replyAction turns replying false. On the next composition that
                        // makes the disposal effect report false.
                        replyAction = null
                        replyText = ""
                        SmartIslandRepositories.notificationRepository(context).removeNotification(n.key)
                        onCollapse()
                    }
                }
            }
        } else if (showActions && n.actionIntents.isNotEmpty()) {
            Row(modifier = Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                n.actionIntents.take(3).forEach { a ->
                    ActionChip(a.title, activeColor) {
                        // Any action with at least one remote input opens the reply row instead of
                        // firing.
                        if (a.remoteInputs.isNotEmpty()) {
                            replyAction = a
                            onReplyStateChanged(true)
                        } else {
                            triggerAction(context, n.packageName, a.pendingIntent, a.title, n.contentIntent)
                            onCollapse()
                        }
                    }
                }
            }
        }
    }
}

/** Fills every remote input of [action] with [text] and sends its intent, as a notification shade reply does. */
private fun sendReply(context: Context, n: IslandNotification, action: IslandNotificationAction, text: String) {
    // The foreground flag lets the receiver of the reply run at foreground priority.
    // RemoteInput.addResultsToIntent fills this otherwise empty intent with the results.
    val intent = Intent().addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
    // Every remote input gets the same text under its own result key, so an action with two inputs
    // receives the reply twice.
    val results = Bundle().apply { action.remoteInputs.forEach { putCharSequence(it.resultKey, text) } }
    RemoteInput.addResultsToIntent(action.remoteInputs.toTypedArray(), intent, results)
    val pendingIntent = action.pendingIntent
    // If the action has no pending intent, or sendPendingIntent returns false, triggerAction runs
    // with no pending intent, the action's title and the content intent.
    if (pendingIntent == null || !sendPendingIntent(context, pendingIntent, intent)) {
        triggerAction(context, n.packageName, null, action.title, n.contentIntent)
    }
}
