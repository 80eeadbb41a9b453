package com.dortedex.smartisland.ui.expanded

import android.app.PendingIntent
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandNotification

// PLACEHOLDER (island helper deletes this file and writes each view in its own file)
@Composable fun BatteryExpanded(n: IslandNotification, bottomPadding: Dp, settings: SmartIslandSettings) {}
@Composable fun IncomingCallExpanded(n: IslandNotification, bottomPadding: Dp, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
@Composable fun NotificationExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, showActions: Boolean, settings: SmartIslandSettings, onReplyStateChanged: (Boolean) -> Unit) {}
@Composable fun MusicExpanded(n: IslandNotification, bottomPadding: Dp, settings: SmartIslandSettings) {}
@Composable fun LiveActivityExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
@Composable fun NavigationExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
@Composable fun DownloadExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
@Composable fun HotspotExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
@Composable fun BluetoothExpanded(n: IslandNotification, bottomPadding: Dp, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
@Composable fun FlashlightExpanded(n: IslandNotification, bottomPadding: Dp, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
@Composable fun ScreenRecordingExpanded(n: IslandNotification, bottomPadding: Dp, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
@Composable fun StopwatchExpanded(n: IslandNotification, bottomPadding: Dp, onOpenNotification: () -> Unit, onCollapse: () -> Unit, settings: SmartIslandSettings) {}
fun triggerAction(context: Context, packageName: String, appPendingIntent: PendingIntent?, actionTitle: String, fallbackPendingIntent: PendingIntent?) {}
