/*
 * Draws the expanded island. With no notifications, it shows a shortcut launcher that sizes itself
 * to its content. Otherwise it shows a horizontal pager with one page per notification, and each
 * page is drawn by a composable chosen from the notification's mode. Every page records its
 * measured height in a map keyed by notification key. The container takes its height from the
 * current page's entry, clamped for that page's mode and blended toward the neighbouring page
 * while swiping, and reports it upward through onHeightMeasured. Selection is synced both ways:
 * selectedIndex drives the pager, and the settled page goes back through onPageSelected.
 */
package com.dortedex.smartisland.ui.expanded

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.dortedex.smartisland.data.LaunchableApp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandMode
import com.dortedex.smartisland.model.IslandNotification
import kotlin.math.abs

@Composable
fun IslandExpandedContent(
  notifications: List<IslandNotification>,
  launcherApps: List<LaunchableApp>?,
  selectedIndex: Int,
  onPageSelected: (Int) -> Unit,
  onOpenNotification: (IslandNotification) -> Unit,
  onLaunchApp: (String) -> Unit,
  onCollapse: () -> Unit,
  statusBarHeight: Dp,
  onHeightMeasured: (Dp) -> Unit,
  settings: SmartIslandSettings,
  modifier: Modifier = Modifier,
  onReplyStateChanged: (Boolean) -> Unit = {},
) {
  val density = LocalDensity.current
  // This early return keeps the pager code below from running on an empty list. There, lastIndex
  // would be -1, and coerceIn(0, -1) throws IllegalArgumentException.
  if (notifications.isEmpty()) {
    Box(
      modifier =
      modifier
        .fillMaxWidth()
        .wrapContentHeight(unbounded = true)
        .onSizeChanged { size ->
          val measuredHeight = with(density) { size.height.toDp() }
          // Zero-height passes are ignored. Real heights are reported clamped to 80–180dp, so 60dp
          // of content reports 80dp and 200dp reports 180dp.
          if (measuredHeight > 0.dp) {
            onHeightMeasured(measuredHeight.coerceIn(80.dp, 180.dp))
          }
        },
    ) {
      EmptyExpanded(settings, launcherApps, onLaunchApp)
    }
    return
  }

  // Heights are keyed by notification key rather than page index, so a measured height stays with
  // its notification when the list reorders.
  var pageHeights by remember { mutableStateOf<Map<String, Dp>>(emptyMap()) }
  val activeKeys = remember(notifications) { notifications.map { it.key }.toSet() }
  // Whenever the set of keys changes, heights belonging to notifications that have left the list
  // are dropped.
  LaunchedEffect(activeKeys) {
    pageHeights = pageHeights.filterKeys { it in activeKeys }
  }
  // The starting page is clamped into range, so a selectedIndex of 7 with three notifications
  // opens on page 2.
  val pagerState =
    rememberPagerState(
      initialPage = selectedIndex.coerceIn(0, notifications.lastIndex),
      pageCount = { notifications.size },
    )
  // External selection only moves the pager when no drag or fling is running and the pager isn't
  // already on that page, so it never fights the user's gesture.
  LaunchedEffect(selectedIndex) {
    if (selectedIndex in notifications.indices &&
      !pagerState.isScrollInProgress &&
      pagerState.currentPage != selectedIndex
    ) {
      pagerState.animateScrollToPage(selectedIndex)
    }
  }
  // settledPage changes only once a scroll comes to rest, so the caller hears about the final page
  // and not every intermediate one.
  LaunchedEffect(pagerState.settledPage) {
    if (pagerState.settledPage in notifications.indices) {
      onPageSelected(pagerState.settledPage)
    }
  }
  // This runs each time scrolling starts or stops. If scrolling has stopped but the page is still
  // partly offset, it animates back to the settled page, with the index clamped into range first.
  LaunchedEffect(pagerState.isScrollInProgress) {
    if (pagerState.isScrollInProgress || pagerState.currentPageOffsetFraction == 0f) return@LaunchedEffect
    val target = pagerState.settledPage.coerceIn(0, (notifications.size - 1).coerceAtLeast(0))
    if (target in notifications.indices) pagerState.animateScrollToPage(target)
  }

  val bottomPadding = 16.dp
  Column(modifier = modifier.fillMaxWidth().wrapContentHeight()) {
    val currentPage = pagerState.currentPage
    val offsetFraction = pagerState.currentPageOffsetFraction
    val currentNotification = notifications.getOrNull(currentPage)
    // This stays null until the current page has been measured. The outer Box then wraps its
    // content instead of using a fixed height.
    val currentHeight = currentNotification?.let { pageHeights[it.key] }?.let { clampHeightForMode(currentNotification, it) }
    // Blend towards the neighbouring page's height while swiping.
    val targetHeight =
      currentHeight?.let { base ->
        val adjacentIndex =
          when {
            // A positive offset blends toward the next page and a negative one toward the
            // previous. At either end the index clamps to the current page, so the height stays at
            // base.
            offsetFraction > 0f -> (currentPage + 1).coerceAtMost(notifications.lastIndex)
            offsetFraction < 0f -> (currentPage - 1).coerceAtLeast(0)
            else -> currentPage
          }
        val adjacentNotification = notifications.getOrNull(adjacentIndex)
        // A neighbour not yet measured counts as base. Example: base 100dp, neighbour 150dp,
        // offset 0.4 gives 100 + 50 × 0.4 = 120dp. The final 72–205dp clamp spans every per-mode
        // range.
        val adjacentHeight = adjacentNotification?.let { pageHeights[it.key] }?.let { clampHeightForMode(adjacentNotification, it) } ?: base
        (base + (adjacentHeight - base) * abs(offsetFraction)).coerceIn(72.dp, 205.dp)
      }
    // The blended height is re-reported on every change, so the host follows the swipe frame by
    // frame.
    LaunchedEffect(targetHeight) {
      targetHeight?.let(onHeightMeasured)
    }
    Box(
      modifier =
      Modifier
        .fillMaxWidth()
        .then(if (targetHeight != null) Modifier.height(targetHeight) else Modifier.wrapContentHeight()),
      contentAlignment = Alignment.TopStart,
    ) {
      // Pages are measured with unbounded height, so each can report its natural size even while
      // the outer Box is fixed shorter than that page.
      HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxWidth().wrapContentHeight(unbounded = true),
      ) { page ->
        val notification = notifications.getOrNull(page) ?: return@HorizontalPager
        Box(
          modifier =
          Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .onSizeChanged { size ->
              val measuredHeight = with(density) { size.height.toDp() }
              // The map is written only when the height actually differs. Each write is a state
              // change that recomposes and remeasures, so unconditional writes would loop.
              if (pageHeights[notification.key] != measuredHeight) {
                pageHeights = pageHeights.toMutableMap().also { it[notification.key] = measuredHeight }
              }
            },
          contentAlignment = Alignment.TopStart,
        ) {
          // The notification's mode picks the page body. Only some modes receive the
          // open-notification callback. Notification mode also gets the actions flag and the
          // reply-state callback.
          when (notification.mode) {
            IslandMode.Battery -> BatteryExpanded(notification, bottomPadding, settings)
            IslandMode.IncomingCall -> IncomingCallExpanded(notification, bottomPadding, onCollapse, settings)
            IslandMode.Notification -> {
              NotificationExpanded(notification, bottomPadding, { onOpenNotification(notification) }, onCollapse, settings.showNotificationActions, settings, onReplyStateChanged)
            }
            IslandMode.Music -> MusicExpanded(notification, bottomPadding, settings)
            IslandMode.LiveActivity -> LiveActivityExpanded(notification, bottomPadding, { onOpenNotification(notification) }, onCollapse, settings)
            IslandMode.Navigation -> NavigationExpanded(notification, bottomPadding, { onOpenNotification(notification) }, onCollapse, settings)
            IslandMode.DownloadUpload -> DownloadExpanded(notification, bottomPadding, { onOpenNotification(notification) }, onCollapse, settings)
            IslandMode.Hotspot -> HotspotExpanded(notification, bottomPadding, { onOpenNotification(notification) }, onCollapse, settings)
            IslandMode.Bluetooth -> BluetoothExpanded(notification, bottomPadding, onCollapse, settings)
            IslandMode.Flashlight -> FlashlightExpanded(notification, bottomPadding, onCollapse, settings)
            IslandMode.ScreenRecording -> ScreenRecordingExpanded(notification, bottomPadding, onCollapse, settings)
            IslandMode.Timer -> TimerExpanded(notification, bottomPadding, { onOpenNotification(notification) }, onCollapse, settings)
            IslandMode.Stopwatch -> StopwatchExpanded(notification, bottomPadding, { onOpenNotification(notification) }, onCollapse, settings)
            IslandMode.Empty -> EmptyExpanded(settings, launcherApps, onLaunchApp)
          }
        }
      }
    }
  }
}

/**
 * Each mode has its own min–max range, and a null or unlisted mode falls back to 80–160dp. For
 * example, a Music page measured at 100dp is raised to 115dp.
 */
private fun clampHeightForMode(notif: IslandNotification?, height: Dp): Dp {
  val (min, max) = when (notif?.mode) {
    IslandMode.Battery, IslandMode.IncomingCall -> 72.dp to 125.dp
    IslandMode.Notification -> 95.dp to 145.dp
    IslandMode.Music -> 115.dp to 180.dp
    IslandMode.LiveActivity -> 140.dp to 205.dp
    IslandMode.Navigation -> 135.dp to 195.dp
    IslandMode.DownloadUpload, IslandMode.Hotspot -> 120.dp to 195.dp
    IslandMode.Bluetooth, IslandMode.Flashlight, IslandMode.ScreenRecording, IslandMode.Timer, IslandMode.Stopwatch -> 72.dp to 130.dp
    else -> 80.dp to 160.dp
  }
  return height.coerceIn(min, max)
}

/**
 * There are four cases. A null list, an empty list when shortcuts or recent apps are configured,
 * an empty list otherwise, and a grid of apps.
 */
@Composable
private fun EmptyExpanded(settings: SmartIslandSettings, apps: List<LaunchableApp>?, onLaunchApp: (String) -> Unit) {
  val context = LocalContext.current
  Column(modifier = Modifier.fillMaxWidth().wrapContentHeight(unbounded = true).padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 12.dp), verticalArrangement = Arrangement.Center) {
    when {
      // A null app list draws nothing but an 84dp spacer, which keeps the island's height steady.
      apps == null -> Spacer(Modifier.height(84.dp))
      // Shortcut packages or recent apps are configured but nothing resolved, so only one grey
      // hint line is shown.
      apps.isEmpty() && (settings.shortcutPackages.isNotEmpty() || settings.showRecentApps) -> {
        Text(text = "所选应用不可用。请在灵动岛中更新应用快捷方式。", color = Color(0xFFB7C0CA), fontSize = 13.sp)
      }
      apps.isEmpty() -> {
        Text(text = "快速启动", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text(text = "请在灵动岛应用中添加快捷方式", color = Color(0xFFB7C0CA), fontSize = 13.sp)
        // This link opens this app itself, by passing the context's own package name to
        // onLaunchApp.
        Text(text = "打开灵动岛设置", modifier = Modifier.padding(top = 16.dp).clickable { onLaunchApp(context.packageName) }, color = Color(0xFF67E8F9), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
      }
      else -> {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
          // Apps are laid out four per row, so 10 apps give rows of 4, 4 and 2.
          apps.chunked(4).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
              row.forEach { app -> ShortcutApp(app) { onLaunchApp(app.packageName) } }
              // Short rows are padded with invisible 64dp-wide boxes. That way SpaceEvenly spaces
              // them like full rows, so a row of 2 gets 2 fillers.
              repeat(4 - row.size) { Box(Modifier.size(64.dp, 1.dp)) }
            }
          }
        }
      }
    }
  }
}

@Composable
private fun ShortcutApp(app: LaunchableApp, onClick: () -> Unit) {
  val context = LocalContext.current
  // The icon is loaded once per package name. If lookup fails, for example with
  // NameNotFoundException for an uninstalled package, runCatching yields null and only the label
  // is drawn.
  val icon =
    remember(app.packageName) {
      runCatching { context.packageManager.getApplicationIcon(app.packageName).toBitmap(96, 96).asImageBitmap() }.getOrNull()
    }
  // The fixed 64dp cell width matches the filler boxes, so columns line up across rows.
  Column(modifier = Modifier.size(64.dp, 76.dp).clickable(onClick = onClick), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
    if (icon != null) Image(bitmap = icon, contentDescription = app.label, modifier = Modifier.size(44.dp))
    Text(text = app.label, color = Color.White, fontSize = 10.sp, maxLines = 1)
  }
}
