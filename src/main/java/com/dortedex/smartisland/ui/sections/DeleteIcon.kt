package com.dortedex.smartisland.ui.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun DeleteIcon(app: AppNotificationSummary) {
    Icon(Icons.Rounded.Delete, contentDescription = "删除 ${app.appName}", tint = MaterialTheme.colorScheme.error)
}
