/*
 * Renders a download or upload in progress, and defines the progress bar used across the expanded
 * views. The direction comes from the title, the status from the text or app name, and the bar and
 * percentage from progress. Tapping the row opens the notification.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Upload
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun DownloadExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val activeColor = Color(settings.transferColor)
    // Either match switches to upload mode, which changes the icon, the badge label and the
    // fallback headline. "File Upload" matches, because the check ignores case.
    val upload = n.title.contains("upload", ignoreCase = true) || n.title.contains("上传")

    ExpandedRow(bottomPadding, onClick = onOpenNotification) {
        ModeBadge(if (upload) Icons.Rounded.Upload else Icons.Rounded.Download, activeColor, if (upload) "上传" else "下载")
        Column(modifier = Modifier.weight(1f)) {
            HeadlineColumn(n.title.ifBlank { if (upload) "正在上传" else "正在下载" }, n.text.ifBlank { n.appName }, activeColor)
            Spacer(modifier = Modifier.height(8.dp))
            // The bar always shows here. A negative progress turns it into an indeterminate bar
            // rather than hiding it.
            ProgressBar(n.progress, activeColor)
        }
        // The number is clamped like the bar, so progress 130 reads "100%". No number appears
        // while progress is negative.
        if (n.progress >= 0) Text("${n.progress.coerceAtMost(100)}%", color = Color.White, fontSize = 14.sp)
    }
}

/** A determinate bar for 0–100; an indeterminate one for -1. */
@Composable
internal fun ProgressBar(progress: Int, color: Color) {
    val modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape)
    // Any negative value, not only -1, takes the indeterminate branch. For 45 the lambda yields
    // 0.45f.
    if (progress >= 0) {
        LinearProgressIndicator(progress = { progress.coerceAtMost(100) / 100f }, modifier = modifier, color = color, trackColor = Color(0xFF27272A))
    } else {
        LinearProgressIndicator(modifier = modifier, color = color, trackColor = Color(0xFF27272A))
    }
}
