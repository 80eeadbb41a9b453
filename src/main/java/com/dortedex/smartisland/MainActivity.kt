/*
 * Hosts the settings screen. The activity injects its two repositories, then draws MainScreen only
 * once the settings flow has produced a value. The header combines the stored enabled flag with
 * live permission checks to show whether the island is really working. Its switch saves the flag
 * before starting or stopping the overlay service. A tab row below picks one of four sections,
 * each given the repository and the current settings, and a welcome dialog stays on top until its
 * flag is stored.
 */
package com.dortedex.smartisland

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.dortedex.smartisland.data.INotificationRepository
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.SmartIslandSettingsRepository
import com.dortedex.smartisland.service.SmartIslandOverlayService
import com.dortedex.smartisland.ui.sections.DisableRepositoryAction
import com.dortedex.smartisland.ui.sections.FeaturesTab
import com.dortedex.smartisland.ui.sections.NotificationHistorySection
import com.dortedex.smartisland.ui.sections.PositionTab
import com.dortedex.smartisland.ui.sections.QuickTestControls
import com.dortedex.smartisland.ui.sections.StudioTab
import com.dortedex.smartisland.ui.sections.SystemTab
import com.dortedex.smartisland.util.PermissionChecks
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    @Inject lateinit var settingsRepository: SmartIslandSettingsRepository
    @Inject lateinit var notificationRepository: INotificationRepository

    /**
     * Injection runs when the context becomes available, which ComponentActivity signals inside
     * super.onCreate, so both lateinit fields are set before setContent first reads
     * settingsRepository.
     */
    init {
        addOnContextAvailableListener {
            (ActivityComponentManager(this).generatedComponent() as MainActivity_GeneratedInjector)
                .injectMainActivity(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    // The initial null means nothing has loaded yet; nothing is drawn until
                    // DataStore emits, so MainScreen never receives a placeholder.
                    val settings by settingsRepository.settings.collectAsState(initial = null)
                    settings?.let { MainScreen(it) }
                }
            }
        }
    }

    @Composable
    private fun MainScreen(settings: SmartIslandSettings) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // rememberSaveable keeps the chosen tab across rotation and recreation; 0 opens on the
        // features tab.
        var tab by rememberSaveable { mutableIntStateOf(0) }
        // Re-read on resume, so grants made in the system settings show when the user comes back.
        val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
        // Keyed on the lifecycle state, so each transition, for example STARTED to RESUMED,
        // recomputes both checks; the result is true only with overlay permission and notification
        // access together.
        val granted = remember(lifecycleState) {
            PermissionChecks.canDrawOverlays(context) && PermissionChecks.hasNotificationAccess(context)
        }
        // Example: the switch is on but the overlay permission was revoked, so this is false and
        // the line below shows the action-required text in the error colour.
        val active = settings.enabled && granted
        Column(Modifier.fillMaxSize().padding(top = 24.dp)) {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(
                    stringResource(if (active) R.string.status_active else R.string.status_action_required),
                    color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.enable_smart_island), Modifier.weight(1f))
                    // The switch shows the stored value, not local state, so it moves only after
                    // the write reaches DataStore and the flow emits again.
                    Switch(
                        checked = settings.enabled,
                        onCheckedChange = { on ->
                            scope.launch {
                                // When enabling, the setting is written before the service starts;
                                // when disabling, the repository action runs before the service is
                                // told to stop.
                                if (on) {
                                    settingsRepository.setEnabled(true)
                                    SmartIslandOverlayService.start(context)
                                } else {
                                    DisableRepositoryAction.run(settingsRepository)
                                    SmartIslandOverlayService.stop(context)
                                }
                            }
                        },
                    )
                }
            }
            // The order of these titles must match the branch indices of the when below; adding a
            // tab means changing both.
            val titles = listOf(R.string.tab_features, R.string.tab_position, R.string.tab_studio, R.string.tab_system)
            PrimaryTabRow(selectedTabIndex = tab) {
                titles.forEachIndexed { index, title ->
                    Tab(selected = tab == index, onClick = { tab = index }, text = { Text(stringResource(title)) })
                }
            }
            // weight(1f) gives this column the height left under the header and tabs; the scroll
            // modifier comes before padding, so the padding scrolls with the content.
            Column(
                Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // else takes index 3 and any other value, so an unexpected saved index still shows
                // a tab.
                when (tab) {
                    0 -> {
                        FeaturesTab(settingsRepository, settings)
                        NotificationHistorySection(settingsRepository, settings)
                        QuickTestControls(notificationRepository)
                    }
                    1 -> PositionTab(settingsRepository, settings)
                    2 -> StudioTab(settingsRepository, settings)
                    else -> SystemTab(settingsRepository, settings)
                }
            }
        }
        // onDismissRequest is empty, so back presses and outside taps do not close the dialog; it
        // disappears only when the button has stored the flag and the settings emit again.
        if (!settings.welcomeDialogShown) {
            AlertDialog(
                onDismissRequest = {},
                title = { Text(stringResource(R.string.app_name)) },
                text = { Text(stringResource(R.string.app_description)) },
                confirmButton = {
                    TextButton(onClick = { scope.launch { settingsRepository.setWelcomeDialogShown(true) } }) { Text("开始使用") }
                },
            )
        }
    }
}
