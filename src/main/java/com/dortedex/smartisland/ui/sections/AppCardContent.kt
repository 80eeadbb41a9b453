/*
 * Renders one row that summarises an app's notifications: a 32dp circular icon or letter avatar,
 * the app name and count stacked in a column, and a delete button. The class holds the icon, the
 * summary and the delete callback, and Content reads them on every recomposition. Content is an
 * extension on ColumnScope, so it can only be called from inside a Column's content lambda.
 * Tapping the button hands the same summary object back to onDeleteApp.
 */
package com.dortedex.smartisland.ui.sections

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * When icon is null, Content draws a letter avatar in the same 32dp circle, so the row layout does
 * not shift.
 */
internal class AppCardContent(
    private val icon: ImageBitmap?,
    private val app: AppNotificationSummary,
    private val onDeleteApp: (AppNotificationSummary) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The smart cast to non-null works because icon is a private val that cannot change
            // between the check and its use.
            if (icon != null) {
                Image(
                    bitmap = icon,
                    contentDescription = app.appName,
                    modifier =
                        Modifier
                            .size(32.dp)
                            .clip(CircleShape),
                )
            } else {
                // Fallback avatar: first letter of the app name
                Box(
                    modifier =
                        Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    // Uppercases the first character, so "mail" shows "M". An empty appName gives
                    // null from firstOrNull and falls back to "A".
                    Text(
                        app.appName.firstOrNull()?.toString()?.uppercase() ?: "A",
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    app.appName,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The count comes before a fixed label, so a count of 3 renders as "3 条通知".
                Text(
                    "${app.count} 条通知",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            IconButton(
                onClick = { onDeleteApp(app) },
                Modifier.size(32.dp),
            ) {
                DeleteIcon(app)
            }
        }
    }
}
