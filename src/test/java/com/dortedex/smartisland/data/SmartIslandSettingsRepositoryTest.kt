/*
 * Checks the rules the settings repository applies to values as it stores and reads them. Each
 * test writes values through the shared repository and reads them back through `stored`. `mapped`
 * instead feeds hand-built or failing Preferences flows straight through SettingsMappingFlow,
 * which tests the read-side mapping without writing to the store. Because the store outlives each
 * test, `clear` writes the defaults back after every test.
 */
package com.dortedex.smartisland.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.preferencesOf
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.data.SmartIslandSettingsRepository.Keys
import com.dortedex.smartisland.di.SmartIslandRepositories
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartIslandSettingsRepositoryTest {
    private val repo = SmartIslandRepositories.settingsRepository(ApplicationProvider.getApplicationContext())
    private val d = SmartIslandSettings.default

    /**
     * Takes the first emission, which is the current stored settings mapped through the
     * repository's rules.
     */
    private fun stored() = runBlocking { repo.settings.first() }
    /**
     * The catch runs before mapping, so an upstream read failure is handed to
     * emitDefaultsOnReadError and the failing-flow test can check which exceptions become
     * defaults.
     */
    private fun mapped(upstream: Flow<Preferences>) =
        runBlocking { SettingsMappingFlow(upstream.catch { emitDefaultsOnReadError(it) }, repo).first() }

    /**
     * Without this reset, values such as the opacity of 0.2 would leak into later tests in the
     * same JVM.
     */
    @After
    fun clear() = runBlocking { repo.restoreSettingsTabDefaults() }

    @Test
    fun outOfRangeDimensionsAndColoursFallBackToDefaults() = runBlocking {
        // Only some values pass: width 500 and a NaN height fall back to their defaults, and so
        // does a yOffset of -1. The negative xOffset of -140 is kept.
        repo.setPosition(500f, Float.NaN, -140f, -1f)
        repo.setCornerRadius(Float.POSITIVE_INFINITY)
        repo.setOpacity(0.2f)
        repo.setBatteryColor(-1L)
        // The expectations show that -1L and 0x1_0000_0000 (one bit above 32 bits) fall back to
        // default colours, while 0xFF000000 and 0L are stored unchanged.
        repo.setCallColor(0x1_0000_0000L)
        repo.setTimerColor(0xFF000000L)
        repo.setHotspotColor(0L)
        val s = stored()
        assertEquals(listOf(d.width, d.height, -140f, d.yOffset, d.cornerRadius, 0.2f),
            listOf(s.width, s.height, s.xOffset, s.yOffset, s.cornerRadius, s.opacity))
        assertEquals(listOf(d.batteryColor, d.callColor, 0xFF000000L, 0L),
            listOf(s.batteryColor, s.callColor, s.timerColor, s.hotspotColor))
        // Absent keys read as defaults too.
        assertEquals(d.copy(width = 100f), mapped(flowOf(preferencesOf(Keys.width to 100f))))
    }

    @Test
    fun shortcutsAreFilteredBeforeTheCapOfEight() = runBlocking {
        val valid = (0..8).map { "com.example.p$it" }
        // Twelve entries in insertion order: the blank, space and 256-character names are dropped
        // first, which leaves p0..p8. The cap then keeps p0..p7. If the cap ran before the filter,
        // only five valid names would survive.
        repo.setShortcutPackages(linkedSetOf("", " ", "x".repeat(256)) + valid)
        assertEquals(valid.take(8).toSet(), stored().shortcutPackages)
        // A stored set is filtered the same way when read; a stored empty set stays empty.
        val raw = linkedSetOf(" ", "") + valid.take(8)
        assertEquals(valid.take(8).toSet(), mapped(flowOf(preferencesOf(Keys.shortcutPackages to raw))).shortcutPackages)
        // An explicitly stored empty set is not replaced by the default shortcut set.
        assertEquals(emptySet<String>(), mapped(flowOf(preferencesOf(Keys.shortcutPackages to emptySet()))).shortcutPackages)
    }

    @Test
    fun lockScreenPrivacyKeepsOnlyKnownValues() = runBlocking {
        repo.setLockScreenPrivacy("FullContent")
        assertEquals("FullContent", stored().lockScreenPrivacy)
        // Matching is case-sensitive. After the bad write, the value reads back as the default,
        // not as the earlier "FullContent".
        repo.setLockScreenPrivacy("fullcontent")
        assertEquals(d.lockScreenPrivacy, stored().lockScreenPrivacy)
        assertEquals(d.lockScreenPrivacy, mapped(flowOf(preferencesOf(Keys.lockScreenPrivacy to "Everything"))).lockScreenPrivacy)
    }

    @Test
    fun resetRestoresPositionAndLeavesTogglesAlone() = runBlocking {
        repo.setPosition(150f, 50f, 30f, 40f)
        repo.setCornerRadius(30f)
        repo.setOpacity(0.5f)
        repo.setHideWhenIdle(true)
        repo.setEnableShadow(false)
        repo.setShortcutPackages(setOf("com.example.a"))
        repo.setTimerColor(0xFFEF4444)
        // Only the six size and position fields are expected to return to defaults. The toggles,
        // shortcuts and timer colour set above must survive.
        repo.resetPosition()
        val s = stored()
        assertEquals(listOf(d.width, d.height, d.xOffset, d.yOffset, d.cornerRadius, d.opacity),
            listOf(s.width, s.height, s.xOffset, s.yOffset, s.cornerRadius, s.opacity))
        assertEquals(listOf(true, false), listOf(s.hideWhenIdle, s.enableShadow))
        assertEquals(setOf("com.example.a"), s.shortcutPackages)
        assertEquals(0xFFEF4444, s.timerColor)
    }

    @Test
    fun readErrorGivesDefaultsAndOtherErrorsPropagate() {
        // An IOException from the upstream flow yields a fully default settings object.
        assertEquals(d, mapped(flow { throw IOException("unreadable") }))
        // Any other exception type is not swallowed, so it reaches the caller of `first()`.
        assertThrows(IllegalStateException::class.java) { mapped(flow { throw IllegalStateException("bug") }) }
    }
}
