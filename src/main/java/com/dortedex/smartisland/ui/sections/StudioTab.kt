package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.Composable
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository

// PLACEHOLDER (settings helper replaces this file)
@Composable
fun StudioTab(repository: SmartIslandSettingsRepository, settings: SmartIslandSettings) {}
