package com.dortedex.smartisland.ui.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dortedex.smartisland.R
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.model.IslandMode
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.model.IslandNotificationAction
import com.dortedex.smartisland.service.SmartIslandOverlayService

/** Buttons that post a sample entry of a mode to the island, or clear them all. */
@Composable
fun QuickTestControls(notificationRepository: INotificationRepository) {
    val packageName = LocalContext.current.packageName
    val running by SmartIslandOverlayService.running.collectAsState()
    val samples = listOf(
        R.string.btn_battery to IslandMode.Battery,
        R.string.btn_call to IslandMode.IncomingCall,
        R.string.btn_music to IslandMode.Music,
        R.string.btn_notify to IslandMode.Notification,
    )
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.quick_test_controls), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (running) Text(stringResource(R.string.overlay_ready), color = MaterialTheme.colorScheme.primary)
            samples.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { (label, mode) ->
                        OutlinedButton(onClick = { notificationRepository.postNotification(sampleNotification(packageName, mode)) }, modifier = Modifier.weight(1f)) {
                            Text(stringResource(label))
                        }
                    }
                }
            }
            Button(onClick = { notificationRepository.clearNotifications() }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.btn_clear_test))
            }
        }
    }
}

private fun sampleNotification(packageName: String, mode: IslandMode): IslandNotification {
    fun actions(vararg titles: String) = titles.map { IslandNotificationAction(it, null) }
    val key = "test:${mode.name}"
    return when (mode) {
        IslandMode.Battery -> IslandNotification(key, packageName, mode, "正在充电", "电量 76%", progress = 76)
        IslandMode.IncomingCall -> IslandNotification(key, packageName, mode, "张三", "来电", actionIntents = actions("拒绝", "接听"))
        IslandMode.Music -> IslandNotification(key, packageName, mode, "示例歌曲", "示例歌手", actionIntents = actions("上一首", "暂停", "下一首"))
        else -> IslandNotification(key, packageName, mode, "新消息", "这是一条测试通知", appName = "灵动岛")
    }
}
