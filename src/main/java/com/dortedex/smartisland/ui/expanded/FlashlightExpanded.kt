/*
 * Renders the expanded flashlight entry and lets the user switch the torch off from it. The off
 * button first calls turnTorchOff, then removes the entry from the notification repository and
 * collapses the island. Because turnTorchOff swallows its errors, the entry goes away even when
 * the torch call fails.
 */
package com.dortedex.smartisland.ui.expanded

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FlashlightOff
import androidx.compose.material.icons.rounded.FlashlightOn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.model.IslandNotification

@Composable
fun FlashlightExpanded(n: IslandNotification, bottomPadding: Dp, onCollapse: () -> Unit, settings: SmartIslandSettings) {
    val context = LocalContext.current
    val activeColor = Color(settings.flashlightColor)

    ExpandedRow(bottomPadding) {
        ModeBadge(Icons.Rounded.FlashlightOn, activeColor, "手电筒")
        HeadlineColumn(n.title.ifBlank { "手电筒" }, n.text.ifBlank { "已开启" }, activeColor, Modifier.weight(1f))
        // Unlike the grey close buttons in the other views, this one is filled with the active
        // colour and tinted black.
        RoundButton(Icons.Rounded.FlashlightOff, "关闭手电筒", activeColor, Color.Black) {
            turnTorchOff(context)
            SmartIslandRepositories.notificationRepository(context).removeNotification(n.key)
            onCollapse()
        }
    }
}

/** Turns off the torch of the first camera that has a flash; failures (camera in use, no access) are ignored. */
private fun turnTorchOff(context: Context) {
    // Without a camera service the function returns before touching any camera.
    val cameraManager = context.getSystemService(CameraManager::class.java) ?: return
    runCatching {
        cameraManager.cameraIdList
            .firstOrNull { cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true }
            ?.let { cameraManager.setTorchMode(it, false) }
    }
}
