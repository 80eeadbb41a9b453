/*
 * Keeps a foreground service that owns an overlay window showing SmartIsland, and turns battery,
 * Bluetooth connection, hotspot, torch and lock-screen changes into island entries or lock state.
 * onCreate runs in a fixed order: saved state is restored, the lifecycle reaches CREATED, the
 * service goes foreground, the window is added and the lifecycle reaches RESUMED. Only then are
 * settings collected and system receivers registered. The settings flow feeds both the composable
 * and the window position, and a disabled setting stops the service. Entries posted here use keys
 * that start with "system:", and onDestroy removes them along with the receivers and the window.
 */
package com.dortedex.smartisland.service

import android.app.KeyguardManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.PixelFormat
import android.hardware.camera2.CameraManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.dortedex.smartisland.MainActivity
import com.dortedex.smartisland.R
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import com.dortedex.smartisland.model.IslandMode
import com.dortedex.smartisland.model.IslandNotification
import com.dortedex.smartisland.ui.SmartIsland
import com.priratia.app.ui.charging.PowerConnectionReceiver
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Hosts the island in an overlay window and turns system state (charging, Bluetooth, hotspot,
 * flashlight) into island entries. Runs in the foreground while the island is enabled.
 */
@AndroidEntryPoint
class SmartIslandOverlayService : Service(), LifecycleOwner, SavedStateRegistryOwner {
    @Inject lateinit var repository: SmartIslandSettingsRepository
    @Inject lateinit var notificationRepository: INotificationRepository

    /**
     * The service is its own lifecycle and saved-state owner, because a ComposeView outside an
     * activity finds neither in its view tree. addOverlay attaches both to the view.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    /**
     * Main.immediate keeps the settings collection on the main thread, where window updates and
     * writes for the composable happen. SupervisorJob keeps one failed child from cancelling the
     * scope, and onDestroy cancels all of it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Null until the first settings value arrives; the composable draws nothing while it is null.
     */
    private val settings = MutableStateFlow<SmartIslandSettings?>(null)
    /**
     * The composable reads this as its locked flag. It is set at registration and on each screen
     * on, screen off and user-present broadcast.
     */
    private val locked = MutableStateFlow(false)
    /**
     * Camera ids whose torch is on. If two torches are on and one turns off, the set still holds
     * one id and the flashlight entry stays.
     */
    private val torchesOn = mutableSetOf<String>()
    /**
     * The last posted charging state and percent, used to drop battery broadcasts that change
     * neither.
     */
    private var lastBattery: Pair<Boolean, Int>? = null
    /**
     * The same params object that was passed to addView; updateWindow mutates it in place and
     * resends it. It stays null when the window could not be added.
     */
    private var layoutParams: WindowManager.LayoutParams? = null

    /** The island's window content while it is added to the WindowManager. */
    internal var overlayView: ComposeView? = null
        private set

    private val systemReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onSystemBroadcast(intent)
    }

    /**
     * Registered in code by registerSystemState and unregistered in onDestroy.
     */
    private val powerReceiver = PowerConnectionReceiver()

    private val torchCallback = object : CameraManager.TorchCallback() {
        override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
            if (enabled) torchesOn.add(cameraId) else torchesOn.remove(cameraId)
            // The entry reflects the whole set, not only the camera that just changed, so it is
            // removed only once every torch is off.
            if (torchesOn.isNotEmpty()) {
                post(KEY_FLASHLIGHT, IslandMode.Flashlight, "手电筒", "已开启")
            } else {
                notificationRepository.removeNotification(KEY_FLASHLIGHT)
            }
        }
    }

    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as SmartIslandOverlayService_GeneratedInjector)
            .injectSmartIslandOverlayService(this)
        super.onCreate()
        // performRestore has to run while the lifecycle is still INITIALIZED, so it comes before
        // the ON_CREATE event.
        savedStateController.performRestore(null)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Comes before the window and the receivers because a service launched through
        // startForegroundService must call startForeground soon after it starts.
        startInForeground()
        // _running lives in the companion, so the whole process shares it through running.
        _running.value = true

        addOverlay()
        // RESUMED passes STARTED, which lets the Compose content in the window produce frames.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

        scope.launch {
            // Each emission either stops the service when enabled is off, or publishes the
            // settings to the composable and moves the window.
            repository.settings.collect { s ->
                if (!s.enabled) {
                    stopSelf()
                } else {
                    settings.value = s
                    // Offsets are in dp, and y drops the 8 dp of padding that SmartIsland puts
                    // around the pill. At density 3, xOffset 10 and yOffset 20 give x 30 px and y
                    // 36 px.
                    updateWindow { it.x = dp(s.xOffset); it.y = dp(s.yOffset - 8f) }
                }
            }
        }
        registerSystemState()
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; onCreate then
     * rebuilds everything from the settings flow.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Binding is not supported; the service is only started and stopped, through start and stop.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        _running.value = false
        // Cancelling the scope stops the settings collection, so no later emission can call
        // updateWindow or stopSelf during teardown.
        scope.cancel()
        // runCatching covers unregisterReceiver throwing for a receiver that was never registered.
        runCatching { unregisterReceiver(systemReceiver) }
        runCatching { unregisterReceiver(powerReceiver) }
        getSystemService(CameraManager::class.java)?.unregisterTorchCallback(torchCallback)
        // System entries would go stale without the receivers that remove them.
        notificationRepository.notifications.value
            .filter { it.key.startsWith(SYSTEM_KEY_PREFIX) }
            .forEach { notificationRepository.removeNotification(it.key) }
        // The window is removed before ON_DESTROY. runCatching covers a view that the
        // WindowManager no longer holds.
        overlayView?.let { view -> runCatching { getSystemService(WindowManager::class.java)?.removeView(view) } }
        overlayView = null
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    private fun startInForeground() {
        // Minimum importance and priority put the required notification at the lowest level, and
        // its badge is off.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_MIN)
                .setName(getString(R.string.app_name))
                .setShowBadge(false)
                .build(),
        )
        // Tapping the foreground notification opens MainActivity. FLAG_IMMUTABLE is required for
        // PendingIntents from Android 12 on.
        val openApp = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_smart_island)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("灵动岛正在运行")
            .setContentIntent(openApp)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .build()
        // The special-use type exists from Android 14 (UPSIDE_DOWN_CAKE); earlier versions pass 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)
    }

    private fun addOverlay() {
        // WRAP_CONTENT sizes the window to the composable. NOT_FOCUSABLE sends key input to the
        // app underneath, and NOT_TOUCH_MODAL passes touches outside the window on to it.
        // LAYOUT_IN_SCREEN and NO_LIMITS let the window sit over the status bar area.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        ).apply {
            // With top-centre gravity, the x and y set in updateWindow are offsets from the top
            // centre of the screen.
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // SHORT_EDGES lets the window extend into a display cutout at the top instead of being
            // pushed below it.
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        val view = ComposeView(this).apply {
            // Both owners must be set before addView attaches the view, or composition cannot find
            // them.
            setViewTreeLifecycleOwner(this@SmartIslandOverlayService)
            setViewTreeSavedStateRegistryOwner(this@SmartIslandOverlayService)
            setContent {
                val current by settings.collectAsState()
                val isLocked by locked.collectAsState()
                // The island's reply state switches window focus through setFocusable.
                current?.let { SmartIsland(it, notificationRepository, locked = isLocked, onReplyStateChanged = this@SmartIslandOverlayService::setFocusable) }
            }
        }
        // Without the overlay grant addView throws; the service then runs without a window.
        runCatching { getSystemService(WindowManager::class.java)!!.addView(view, params) }
            .onSuccess {
                // Set only when addView succeeds, so updateWindow and onDestroy treat a failed add
                // as having no window.
                overlayView = view
                layoutParams = params
            }
    }

    /** The reply field needs key input, which a not-focusable window doesn't get. */
    private fun setFocusable(focusable: Boolean) = updateWindow {
        val flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // Passing true clears only the NOT_FOCUSABLE bit and keeps every other flag; passing false
        // sets the bit again.
        it.flags = if (focusable) it.flags and flag.inv() else it.flags or flag
    }

    private fun updateWindow(change: (WindowManager.LayoutParams) -> Unit) {
        // Does nothing without a window, which covers both a failed addView and a destroyed
        // service.
        val view = overlayView ?: return
        val params = layoutParams ?: return
        change(params)
        runCatching { getSystemService(WindowManager::class.java)?.updateViewLayout(view, params) }
    }

    /**
     * Truncates toward zero: 12.5 dp at density 2.75 gives 34.375, so 34 px.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density).toInt()

    private fun registerSystemState() {
        val filter = IntentFilter().apply {
            listOf(
                Intent.ACTION_BATTERY_CHANGED, BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED,
                ACTION_WIFI_AP_STATE_CHANGED, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT,
            ).forEach(::addAction)
        }
        // Bluetooth and hotspot broadcasts come from other system processes, so the receiver is exported.
        val sticky = ContextCompat.registerReceiver(this, systemReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
        // ACTION_BATTERY_CHANGED is sticky, so registration returns its last value. Handling that
        // value at once shows the current charging state without waiting for the next broadcast.
        if (sticky?.action == Intent.ACTION_BATTERY_CHANGED) onSystemBroadcast(sticky)
        // A manifest receiver gets no ACTION_POWER_CONNECTED from Android 8 on.
        ContextCompat.registerReceiver(this, powerReceiver, IntentFilter(Intent.ACTION_POWER_CONNECTED), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Sets the initial lock state; the broadcasts only report later changes.
        locked.value = getSystemService(KeyguardManager::class.java)?.isKeyguardLocked == true
        // The torch callback runs on the main looper, the same thread as the broadcast receivers,
        // so torchesOn is only touched from one thread. Registration reports each camera's current
        // torch state at once. runCatching covers devices where registration throws.
        runCatching { getSystemService(CameraManager::class.java)?.registerTorchCallback(torchCallback, Handler(Looper.getMainLooper())) }
    }

    private fun onSystemBroadcast(intent: Intent) {
        // Every action without its own branch (screen on, screen off, user present) only refreshes
        // the lock state from KeyguardManager.
        when (intent.action) {
            Intent.ACTION_BATTERY_CHANGED -> {
                val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
                val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                // A battery only counts as full while a charger is attached, so a full battery off
                // the charger clears the entry.
                val full = status == BatteryManager.BATTERY_STATUS_FULL && plugged != 0
                val charging = status == BatteryManager.BATTERY_STATUS_CHARGING || full
                // A missing or non-positive scale falls back to 100, which also keeps the division
                // below from dividing by zero.
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100).takeIf { it > 0 } ?: 100
                // The level is scaled to a percent: level 45 on scale 50 gives 90. A missing level
                // stays -1.
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1).let { if (it < 0) -1 else it * 100 / scale }
                // The broadcast repeats for voltage and temperature; only a change of state or level is posted.
                if (lastBattery == (charging to level)) return
                // Example: two broadcasts that both give (true, 90) post once. A change to (true,
                // 91) posts again under the same key, replacing the entry.
                lastBattery = charging to level
                if (charging) {
                    post(KEY_BATTERY, IslandMode.Battery, if (full) "已充满" else "正在充电", "电量 $level%", level)
                } else {
                    // Unplugging removes the battery entry rather than showing a discharging one.
                    notificationRepository.removeNotification(KEY_BATTERY)
                }
            }
            BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val device = IntentCompat.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                // Each device address gets its own entry, so several connected devices each show
                // up and a disconnect removes only its own. A missing device leaves the bare
                // prefix as the key.
                val key = KEY_BLUETOOTH + (device?.address ?: "")
                if (intent.action == BluetoothDevice.ACTION_ACL_CONNECTED) {
                    // The name needs BLUETOOTH_CONNECT from Android 12 on.
                    val name = runCatching { device?.name }.getOrNull()
                    post(key, IslandMode.Bluetooth, name ?: "蓝牙设备", "已连接")
                } else {
                    notificationRepository.removeNotification(key)
                }
            }
            ACTION_WIFI_AP_STATE_CHANGED -> {
                // A missing extra reads as 0, which counts as off and removes the entry.
                if (intent.getIntExtra(EXTRA_WIFI_AP_STATE, 0) == WIFI_AP_STATE_ENABLED) {
                    post(KEY_HOTSPOT, IslandMode.Hotspot, "个人热点", "已开启")
                } else {
                    notificationRepository.removeNotification(KEY_HOTSPOT)
                }
            }
            else -> locked.value = getSystemService(KeyguardManager::class.java)?.isKeyguardLocked == true
        }
    }

    /**
     * Every system entry carries this app's package and label, and its timeMillis is the time of
     * posting. Posting a key that already exists replaces that entry.
     */
    private fun post(key: String, mode: IslandMode, title: String, text: String, progress: Int = -1) {
        notificationRepository.postNotification(
            IslandNotification(key, packageName, mode, title, text, appName = getString(R.string.app_name), progress = progress),
        )
    }

    companion object {
        private const val CHANNEL_ID = "smart_island_overlay"
        private const val NOTIFICATION_ID = 1002
        private const val ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED"
        private const val EXTRA_WIFI_AP_STATE = "wifi_state"
        private const val WIFI_AP_STATE_ENABLED = 13
        /**
         * Every KEY_ constant below starts with this prefix, and onDestroy uses it to find the
         * entries to remove.
         */
        private const val SYSTEM_KEY_PREFIX = "system:"
        const val KEY_BATTERY = "system:battery"
        /**
         * The device address is appended to this prefix.
         */
        const val KEY_BLUETOOTH = "system:bluetooth:"
        const val KEY_HOTSPOT = "system:hotspot"
        const val KEY_FLASHLIGHT = "system:flashlight"

        private val _running = MutableStateFlow(false)

        /** True while the overlay service is created. */
        val running: StateFlow<Boolean> = _running

        /**
         * Starting a service that is already running only delivers another onStartCommand;
         * onCreate runs only once.
         */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, SmartIslandOverlayService::class.java))
        }

        /**
         * Stopping runs onDestroy. onDestroy also runs when stopSelf is called because enabled
         * turned off.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, SmartIslandOverlayService::class.java))
        }
    }
}
