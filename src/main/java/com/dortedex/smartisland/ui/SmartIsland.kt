/*
 * Draws the island pill from the notification repository. The entry list, selected index, expanded
 * flag and timer resets are read from its flows, and expansion and selection are written back to
 * it, not kept locally. Effects expand the island on a new entry key, collapse it after six
 * seconds without a reset, and end reply input on collapse; reply input also reaches the host
 * through onReplyStateChanged. Taps and drags go to islandGestures, whose callbacks are held in
 * updated state. The collapsed view is CollapsedIsland and the expanded one is
 * IslandExpandedContent, and the empty island's app list comes from launcherApps.
 */
package com.dortedex.smartisland.ui

import android.app.ActivityOptions
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortedex.smartisland.data.AppShortcutProvider
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.data.LaunchableApp
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.model.IslandMode
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.ui.expanded.AppIcon
import com.dortedex.smartisland.ui.expanded.IslandExpandedContent
import com.dortedex.smartisland.ui.expanded.sendPendingIntent
import kotlinx.coroutines.delay

/** An expanded island collapses after this long without a timer reset. */
private const val AUTO_COLLAPSE_MILLIS = 6_000L

/**
 * The island pill as the overlay shows it: collapsed, the current entry in one line; expanded,
 * [IslandExpandedContent]. [locked] tells whether the lock screen is up.
 */
@Composable
fun SmartIsland(
    settings: SmartIslandSettings,
    repository: INotificationRepository,
    modifier: Modifier = Modifier,
    locked: Boolean = false,
    onReplyStateChanged: (Boolean) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val notifications by repository.notifications.collectAsState()
    val selectedIndex by repository.selectedIndex.collectAsState()
    val expandedState by repository.isExpanded.collectAsState()
    val timerResets by repository.timerResets.collectAsState()
    var isInputActive by remember { mutableStateOf(false) }
    val currentOnReplyStateChanged by rememberUpdatedState(onReplyStateChanged)
    // Remembered once so that children get a stable lambda; it calls the latest
    // onReplyStateChanged through rememberUpdatedState.
    val setInputActive: (Boolean) -> Unit = remember {
        { active ->
            isInputActive = active
            currentOnReplyStateChanged(active)
        }
    }

    // On the lock screen with AppIconOnly privacy the island stays collapsed and shows only the icon.
    val iconOnly = locked && settings.lockScreenPrivacy == "AppIconOnly"
    val expanded = expandedState && !iconOnly
    // An out-of-range selectedIndex falls back to the first entry, and an empty list gives null.
    val current = notifications.getOrNull(selectedIndex) ?: notifications.firstOrNull()

    val currentSettings by rememberUpdatedState(settings)
    // Null until the effect first runs, so entries present at start never count as new.
    var knownKeys by remember { mutableStateOf<Set<String>?>(null) }
    LaunchedEffect(notifications) {
        val keys = notifications.mapTo(HashSet()) { it.key }
        val previous = knownKeys
        knownKeys = keys
        // Only a key not seen before counts as new; updates of a shown entry (battery level) don't.
        if (previous != null && !previous.containsAll(keys)) {
            // currentSettings lets this effect, keyed only on notifications, read the latest
            // settings.
            if (currentSettings.autoExpandOnNotification) {
                repository.selectIndex(0)
                repository.setExpanded(true)
            }
            // The timer is reset even without auto-expand, which restarts the collapse delay of an
            // island that is already open.
            repository.resetTimer()
        }
    }
    // Restarts on every timer reset; a reply being typed holds the island open.
    LaunchedEffect(expanded, timerResets, isInputActive) {
        // Any key change cancels the pending delay. The delay only starts again while the island
        // is expanded and no input is active.
        if (expanded && !isInputActive) {
            delay(AUTO_COLLAPSE_MILLIS)
            repository.setExpanded(false)
        }
    }
    LaunchedEffect(expanded) {
        // Closing the island from anywhere also ends reply input, so onReplyStateChanged gets
        // false and the host can drop focus.
        if (!expanded && isInputActive) setInputActive(false)
    }

    // Null until the first load. The list reloads when the shortcut set or the recent-apps switch
    // changes.
    val launcherApps by produceState<List<LaunchableApp>?>(null, settings.shortcutPackages, settings.showRecentApps) {
        value = launcherApps(context, settings.shortcutPackages, settings.showRecentApps)
    }

    // The early return comes after the effects, so they stay active while the island is hidden.
    // The island is hidden when it is locked without lock-screen display, or when hide-when-idle
    // is on with no entries and the island collapsed.
    if ((locked && !settings.showOnLockScreen) || (settings.hideWhenIdle && notifications.isEmpty() && !expanded)) return

    val collapse = { repository.setExpanded(false) }
    // Reads the flow's current value rather than expanded, and does nothing in icon-only mode.
    val onToggle = { if (!iconOnly) repository.setExpanded(!repository.isExpanded.value) }
    // Removes the shown entry, and collapses only when that leaves the list empty.
    val onDismiss = {
        current?.let { repository.removeNotification(it.key) }
        if (repository.notifications.value.isEmpty()) collapse()
    }
    val onDismissAll = {
        repository.clearNotifications()
        collapse()
    }
    val onOpenFloatingWindow = {
        current?.contentIntent?.let { pendingIntent ->
            val metrics = context.resources.displayMetrics
            // Launch bounds cover the middle of the screen: 1080 × 2400 px gives left 108, top
            // 480, right 972 and bottom 1440.
            val bounds = Rect(metrics.widthPixels / 10, metrics.heightPixels / 5, metrics.widthPixels * 9 / 10, metrics.heightPixels * 3 / 5)
            sendPendingIntent(context, pendingIntent, options = ActivityOptions.makeBasic().setLaunchBounds(bounds))
        }
        collapse()
    }
    // The gesture coroutine below is keyed on Unit and never restarts, so it reads these holders
    // to get the latest expanded value and callbacks.
    val currentExpanded = rememberUpdatedState(expanded)
    val currentOnToggle = rememberUpdatedState(onToggle)
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    val currentOnDismissAll = rememberUpdatedState(onDismissAll)
    val currentOnOpenFloatingWindow = rememberUpdatedState(onOpenFloatingWindow)
    // Drag offset in pixels. The gestures write it and graphicsLayer reads it, so dragging redraws
    // without recomposition.
    val dragOffsetState = remember { mutableStateOf(0f) }
    val displayMetrics = context.resources.displayMetrics

    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    var expandedHeight by remember { mutableStateOf(120.dp) }
    // Expanded width is the screen width less 16 dp, capped at 420 dp: 392 dp gives 376 dp and 480
    // dp gives 420 dp.
    val width by animateDpAsState(if (expanded) (screenWidth - 16.dp).coerceAtMost(420.dp) else settings.width.dp, label = "islandWidth")
    // Starts at 120 dp and then follows the height IslandExpandedContent reports through
    // onHeightMeasured.
    val height by animateDpAsState(if (expanded) expandedHeight else settings.height.dp, label = "islandHeight")
    // Expanded corners are at least 28 dp; collapsed corners use the settings radius as it is.
    val corner by animateDpAsState(settings.cornerRadius.dp.coerceAtLeast(if (expanded) 28.dp else 0.dp), label = "islandCorner")
    val shape = RoundedCornerShape(corner)
    val tint = current?.let { modeColor(it.mode, settings) }

    // The outer margin leaves room for the shadow; a tap there closes the reply row and toggles.
    // The handler is kept between recompositions, since a new one restarts the pointer input.
    val outerTapHandler = remember(isInputActive) { OuterModifierTapHandler(isInputActive, setInputActive, currentOnToggle) }
    // pointerInput comes before padding, so the outer handler covers the 8 dp margin as well as
    // the pill.
    Box(modifier.pointerInput(isInputActive, outerTapHandler).padding(8.dp)) {
        Box(
            modifier = Modifier
                .graphicsLayer {
                    translationY = dragOffsetState.value
                    alpha = settings.opacity
                }
                .size(width, height)
                .shadow(if (settings.enableShadow) 10.dp else 0.dp, shape)
                .clip(shape)
                .background(tint?.let { lerp(Color.Black, it, 0.12f) } ?: Color.Black)
                .pointerInput(Unit) {
                    awaitEachGesture {
                        islandGestures(
                            scope, displayMetrics, context, currentExpanded, dragOffsetState,
                            currentOnDismissAll, currentOnDismiss, currentOnOpenFloatingWindow, currentOnToggle,
                        )
                    }
                }
                .testTag("smart_island"),
            contentAlignment = if (expanded) Alignment.TopCenter else Alignment.Center,
        ) {
            if (expanded) {
                // Opening a notification or an app collapses the island whether or not an intent
                // was found.
                IslandExpandedContent(
                    notifications = notifications,
                    launcherApps = launcherApps,
                    selectedIndex = selectedIndex,
                    onPageSelected = repository::selectIndex,
                    onOpenNotification = { n ->
                        n.contentIntent?.let { sendPendingIntent(context, it) }
                        collapse()
                    },
                    onLaunchApp = { packageName ->
                        context.packageManager.getLaunchIntentForPackage(packageName)?.let {
                            // The overlay's context is the service, not an activity, so starting
                            // an activity from it needs FLAG_ACTIVITY_NEW_TASK.
                            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                        collapse()
                    },
                    onCollapse = collapse,
                    statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
                    onHeightMeasured = { expandedHeight = it },
                    settings = settings,
                    modifier = Modifier.wrapContentHeight(Alignment.Top, unbounded = true),
                    onReplyStateChanged = setInputActive,
                )
            } else if (current != null) {
                CollapsedIsland(current, iconOnly, tint ?: Color.White)
            }
        }
    }
}

/**
 * Lays out one row: the app icon, then, unless in icon-only mode, the title (or the app name when
 * the title is blank) followed by either the progress percent or a dot in the mode colour.
 */
@Composable
private fun CollapsedIsland(n: IslandNotification, iconOnly: Boolean, color: Color) {
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 10.dp),
        horizontalArrangement = if (iconOnly) Arrangement.Center else Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(n, 20.dp, useLargeIcon = !iconOnly)
        if (!iconOnly) {
            Text(n.title.ifBlank { n.appName }, modifier = Modifier.weight(1f), color = Color.White, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A progress of -1 means there is no progress, so the dot is shown instead.
            if (n.progress >= 0) {
                Text("${n.progress}%", color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            } else {
                Box(Modifier.size(8.dp).clip(CircleShape).background(color))
            }
        }
    }
}

/** The settings colour of each mode. */
internal fun modeColor(mode: IslandMode, s: SmartIslandSettings): Color = Color(
    when (mode) {
        IslandMode.Battery -> s.batteryColor
        IslandMode.IncomingCall -> s.callColor
        IslandMode.Notification -> s.notificationDotColor
        IslandMode.Music -> s.musicVisualizerColor
        IslandMode.LiveActivity -> s.liveActivityColor
        IslandMode.Navigation -> s.navigationColor
        IslandMode.DownloadUpload -> s.transferColor
        IslandMode.Hotspot -> s.hotspotColor
        IslandMode.Bluetooth -> s.bluetoothColor
        IslandMode.Flashlight -> s.flashlightColor
        IslandMode.ScreenRecording -> s.screenRecordingColor
        IslandMode.Timer -> s.timerColor
        IslandMode.Stopwatch -> s.stopwatchColor
        // Empty has no settings colour and uses opaque white.
        IslandMode.Empty -> 0xFFFFFFFF
    },
)

/**
 * The apps the empty island offers: the recently used ones when [recent] is on and usage access
 * gives any, else the chosen shortcuts, in launcher order.
 */
private suspend fun launcherApps(context: Context, shortcuts: Set<String>, recent: Boolean): List<LaunchableApp> {
    // installedApps supplies both the lookup for recent packages and the order of the shortcut
    // fallback.
    val installed = AppShortcutProvider.installedApps(context)
    if (recent) {
        val byPackage = installed.associateBy { it.packageName }
        val now = System.currentTimeMillis()
        val recentApps = runCatching {
            // Queries daily usage buckets over the last 24 hours. A missing service, a thrown
            // error or no usage access each give an empty list.
            context.getSystemService(UsageStatsManager::class.java)
                ?.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 3_600_000L, now)
        }.getOrNull().orEmpty()
            .sortedByDescending { it.lastTimeUsed }
            .mapNotNull { byPackage[it.packageName] }
            .filter { it.packageName != context.packageName }
            .distinct()
            .take(8)
        if (recentApps.isNotEmpty()) return recentApps
    }
    // Keeps the installed-list order, so a shortcut package that is not in the list is dropped.
    return installed.filter { it.packageName in shortcuts }
}
