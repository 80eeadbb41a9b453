package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.Composable
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository

// PLACEHOLDER (system-tab helper replaces this file)
@Composable
fun SystemTab(repository: SmartIslandSettingsRepository, settings: SmartIslandSettings) {}
