package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.Composable
import com.dortedex.smartisland.data.INotificationRepository

// PLACEHOLDER (island helper replaces this file)
@Composable
fun QuickTestControls(notificationRepository: INotificationRepository) {}
