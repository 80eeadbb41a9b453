/*
 * Drives MainActivity's settings tabs through Compose semantics on a Robolectric screen fixed at
 * 411 by 891 dp, and checks what each tap or slider release writes to the activity's settings
 * repository. Every test starts after the @Before step has marked the welcome dialog shown and
 * waited for the tab row. Every test ends with restoreSettingsTabDefaults on the repository.
 * Assertions read the repository's settings flow rather than the UI, polling through awaitStored
 * because a write lands some time after the click. Apps for the two app pickers are packages
 * registered with Robolectric's package manager shadow.
 */
package com.dortedex.smartisland.ui.sections

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.dortedex.smartisland.MainActivity
import com.dortedex.smartisland.R
import com.dortedex.smartisland.data.SmartIslandSettings
import com.dortedex.smartisland.data.restoreSettingsTabDefaults
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SettingsTabsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter rather than a stored value, because rule.activity can only be read once the rule
     * has launched the activity, which happens after the test instance is constructed.
     */
    private val repo get() = rule.activity.settingsRepository
    private val d = SmartIslandSettings.default

    /**
     * Blocks the test thread for the first emission of the settings flow, so each call reads the
     * state stored at that moment.
     */
    private fun stored() = runBlocking { repo.settings.first() }
    /**
     * Re-reads storage on every poll and fails the test through waitUntil's timeout if check never
     * holds within 5 seconds.
     */
    private fun awaitStored(check: (SmartIslandSettings) -> Boolean) = rule.waitUntil(5_000) { check(stored()) }
    /**
     * Counts matches instead of asserting, so zero matches gives false rather than throwing, as a
     * waitUntil condition needs.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Scrolls first because the target may lie below the visible part of the 891 dp screen.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Before
    fun dismissWelcome() {
        runBlocking { repo.setWelcomeDialogShown(true) }
        // Waits both for the welcome dialog's button text to vanish and for the position tab label
        // to appear, so later clicks cannot land on the dialog.
        rule.waitUntil(5_000) { !shown("开始使用") && shown(rule.activity.getString(R.string.tab_position)) }
    }

    @After
    fun clear() = runBlocking { repo.restoreSettingsTabDefaults() }

    /** Installs launchable apps labelled as given; returns their package names. */
    private fun installApps(vararg labels: String): List<String> {
        val pm = shadowOf(rule.activity.packageManager)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Packages are numbered by index, so labels App 1 to App 9 become com.example.app0 to
        // com.example.app8, and the returned list keeps the order of the labels.
        return labels.mapIndexed { i, label ->
            val pkg = "com.example.app$i"
            val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
            // Registering a ResolveInfo for the MAIN plus LAUNCHER intent makes the package come
            // back from activity queries for that intent, not only from package lookups.
            pm.addResolveInfoForIntent(launcher, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app }
                nonLocalizedLabel = label
            })
            pkg
        }
    }

    @Test
    fun rightAlignedPresetStoresItsPosition() {
        rule.onNodeWithText(rule.activity.getString(R.string.tab_position)).performClick()
        tap("靠右")
        // Waits on width alone; the assertion below then expects height, offsets and corner radius
        // from the same preset to be in the same stored snapshot.
        awaitStored { it.width == 105f }
        val s = stored()
        // (411 dp screen - 105 dp island) / 2 - 16 dp margin
        assertEquals(listOf(34f, 137f, 10f, 20f), listOf(s.height, s.xOffset, s.yOffset, s.cornerRadius))
    }

    @Test
    fun sliderSavesOnReleaseAndResetRestoresDefaults() {
        rule.onNodeWithText(rule.activity.getString(R.string.tab_position)).performClick()
        // Takes the first node that exposes SetProgress, which the width check below expects to be
        // the width slider, and sets its raw value to 150.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(150f) }
        // The 60% option is expected to store opacity 0.6, which the wait below checks together
        // with the slider width.
        tap("60%")
        awaitStored { it.width == 150f && it.opacity == 0.6f }
        tap("恢复默认位置")
        // Reset must bring both width and opacity back to SmartIslandSettings.default, not only
        // the last value changed.
        awaitStored { it.width == d.width && it.opacity == d.opacity }
    }

    @Test
    fun swatchSetsColourAndApplyAllRestoresPalette() {
        rule.onNodeWithText(rule.activity.getString(R.string.tab_studio)).performClick()
        // Swatches are found by content description, made of the feature name and the swatch
        // index; the wait below pins the stored colour each of the two taps must give.
        rule.onNodeWithContentDescription("计时器 颜色 7").performScrollTo().performClick()
        rule.onNodeWithContentDescription("电池 颜色 5").performScrollTo().performClick()
        awaitStored { it.timerColor == 0xFFEF4444 && it.batteryColor == 0xFF8B5CF6 }
        tap("全部恢复默认配色")
        // The apply-all reset must restore both colours that were changed, not only the last one.
        awaitStored { it.timerColor == d.timerColor && it.batteryColor == d.batteryColor }
    }

    @Test
    fun featureSwitchAndLockScreenPrivacyAreStored() {
        tap("空闲时隐藏")
        tap("显示完整内容")
        // Both taps are checked in one wait: hideWhenIdle must be true and lockScreenPrivacy must
        // hold the string FullContent.
        awaitStored { it.hideWhenIdle && it.lockScreenPrivacy == "FullContent" }
    }

    @Test
    fun shortcutPickerTakesAtMostEightApps() {
        // Nine apps against the limit of eight shown in the picker button's label, so one tap must
        // be refused.
        val packages = installApps(*Array(9) { "App ${it + 1}" })
        tap("显示最近应用")
        tap("选择快捷应用（0/8）")
        // Waits for the ninth label so every row is loaded before the taps start.
        rule.waitUntil(5_000) { shown("App 9") }
        (1..9).forEach { tap("App $it") }
        awaitStored { it.showRecentApps && it.shortcutPackages.size == 8 }
        // The stored set must be the first eight packages tapped, app0 to app7, so the ninth tap
        // is dropped rather than replacing an earlier pick.
        assertEquals(packages.take(8).toSet(), stored().shortcutPackages)
    }

    @Test
    fun perAppFiltersStoreIgnoredAndSilentApps() {
        val (a, b) = installApps("A mail", "B chat")
        tap("选择应用（忽略 0，静音 0）")
        rule.waitUntil(5_000) { shown("B chat") }
        rule.onAllNodesWithText("忽略通知")[0].performScrollTo().performClick()
        // The first ignore button and the second silence button must belong to A mail and B chat
        // respectively, as the stored sets checked below require.
        rule.onAllNodesWithText("静音")[1].performScrollTo().performClick()
        awaitStored { it.disabledNotificationPackages == setOf(a) && it.disabledSoundPackages == setOf(b) }
    }
}
