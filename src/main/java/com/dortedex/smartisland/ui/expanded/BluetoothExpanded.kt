/*
 * Renders the expanded entry for a connected Bluetooth device. The title names the device, and the
 * text plus an optional battery level form the status line. A close button removes the entry from
 * the notification repository and then collapses the island.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dortedex.smartisland.R
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun BluetoothExpanded(n: IslandNotification, bottomPadding: Dp, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val activeColor = Color(settings.bluetoothColor)
    // The status is the text, or a connected label when the text is blank. A battery part is added
    // only for a progress of 0 or more. Blank text with progress 80 gives that label followed by "
    // · 电量 80%".
    val status = buildString {
        append(n.text.ifBlank { "已连接" })
        if (n.progress >= 0) append(" · 电量 ${n.progress}%")
    }

    ExpandedRow(bottomPadding) {
        // Built inline rather than through ModeBadge because the icon is a drawable resource,
        // while ModeBadge takes an ImageVector. The size, alpha and tint match ModeBadge.
        Box(
            modifier = Modifier.size(44.dp).clip(CircleShape).background(activeColor.copy(alpha = 0.20f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(R.drawable.ic_bluetooth_device), contentDescription = "蓝牙", modifier = Modifier.size(22.dp), tint = activeColor)
        }
        HeadlineColumn(n.title.ifBlank { "蓝牙设备" }, status, activeColor, Modifier.weight(1f))
        // Hides the entry; it comes back with the next connection.
        RoundButton(Icons.Rounded.Close, "关闭", Color(0xFF27272A), Color.White) {
            SmartIslandRepositories.notificationRepository(context).removeNotification(n.key)
            onCollapse()
        }
    }
}
