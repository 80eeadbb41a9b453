package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.Composable

// PLACEHOLDER (listener helper replaces this file)
@Composable
fun DeleteIcon(app: AppNotificationSummary) {}
