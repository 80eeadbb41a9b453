/*
 * Exercises MainActivity's System tab: Shizuku permission grants, the OEM device choice, the
 * opt-in update check and the account dialog. A ShizukuServerStandIn handed to
 * Shizuku.onBinderReceived records the shell commands the app sends, so tests compare command text
 * instead of device state. Update checks reach a local ManifestServer because UpdateConfig.baseUrl
 * is swapped to it. Each test opens the tab after marking the welcome dialog shown. @After puts
 * back the welcome flag, device type, network opt-in, Shizuku binder and base URL, so the next
 * test starts from those values.
 */
package com.dortedex.smartisland.ui.sections

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.dortedex.smartisland.MainActivity
import com.dortedex.smartisland.R
import com.dortedex.smartisland.di.SmartIslandRepositories
import com.dortedex.smartisland.stubs.ShizukuServerStandIn
import com.dortedex.smartisland.update.ManifestServer
import com.dortedex.smartisland.update.UpdateConfig
import com.dortedex.smartisland.util.OemDeviceType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import rikka.shizuku.Shizuku

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SystemTabTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Lazy, because rule.activity cannot be read while the test instance is being constructed.
     */
    private val repository by lazy { SmartIslandRepositories.settingsRepository(rule.activity) }
    private val pkg get() = rule.activity.packageName
    /**
     * Captured at construction, before any test changes the global value, so reset can put it
     * back.
     */
    private val originalBaseUrl = UpdateConfig.baseUrl

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Fails the test if the text has not appeared within 10 seconds.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Before
    fun openSystemTab() {
        runBlocking { repository.setWelcomeDialogShown(true) }
        val tab = rule.activity.getString(R.string.tab_system)
        waitFor(tab)
        // Clicking the tab only after the welcome dialog's button text is gone keeps the click
        // from landing on the dialog.
        rule.waitUntil(10_000) { !shown("开始使用") }
        rule.onNodeWithText(tab).performClick()
    }

    @After
    fun reset() {
        runBlocking {
            repository.setWelcomeDialogShown(false)
            repository.setDeviceType(OemDeviceType.Generic.name)
            repository.setAllowNetworkChecks(false)
        }
        // A null binder leaves Shizuku reported as not running, as ShizukuManagerTest relies on,
        // so no test inherits another test's recording server.
        Shizuku.onBinderReceived(null, pkg)
        UpdateConfig.baseUrl = originalBaseUrl
    }

    @Test
    fun grantAllRunsTheGrantCommandsThroughShizuku() {
        val server = ShizukuServerStandIn()
        // Attached before the tap so the one-tap grant finds Shizuku running and this app
        // permitted, since permissionGranted defaults to true.
        Shizuku.onBinderReceived(server, pkg)
        tap("一键授予全部权限")
        waitFor("OEM 自启动（已授予）")
        // assertEquals compares lists element by element, so exactly these four commands must be
        // sent, in this order, with nothing else between them.
        assertEquals(
            listOf(
                "appops set $pkg SYSTEM_ALERT_WINDOW allow",
                "cmd notification allow_listener $pkg/$pkg.service.SmartIslandNotificationListenerService",
                "pm grant $pkg android.permission.POST_NOTIFICATIONS",
                "dumpsys deviceidle whitelist +$pkg",
            ),
            server.commands,
        )
        assertEquals("已通过 Shizuku 授予悬浮窗、通知使用权、通知和电池优化豁免", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickedDeviceTypeIsSavedAndDrivesOemAutostart() {
        val server = ShizukuServerStandIn()
        Shizuku.onBinderReceived(server, pkg)
        // The stored device type is the enum name, Xiaomi, rather than the label that was tapped,
        // as the wait below expects.
        tap(OemDeviceType.Xiaomi.label)
        rule.waitUntil(10_000) { runBlocking { repository.settings.first().deviceType } == "Xiaomi" }
        rule.onNodeWithText(OemDeviceType.Xiaomi.label).assertIsSelected()
        tap("OEM 自启动与后台保护")
        waitFor("OEM 自启动（已授予）")
        // Membership rather than equality, so other commands may be sent alongside this one.
        assertTrue("appops set $pkg 10008 allow" in server.commands)
        assertEquals("已通过 Shizuku 授予 OEM 自启动权限！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateCheckShowsTheReleaseOrTheError() = ManifestServer().use { server ->
        UpdateConfig.baseUrl = server.baseUrl
        // The downloadUrl is relative, so the address shown later must be the server's base URL
        // joined with it.
        server.body = """{"android":{"version":"9.9.9","versionCode":999999,"releaseDate":"2030-01-01",""" +
            """"changelog":"修复若干问题","downloadUrl":"/apk/island.apk"}}"""
        rule.onNodeWithText("允许联网检查更新").performScrollTo()
        // Before opting in to network checks the check button must not exist at all.
        rule.onAllNodesWithText("检查更新").assertCountEquals(0)
        tap("允许联网检查更新")
        waitFor("检查更新")
        tap("检查更新")
        waitFor("发现新版本 9.9.9")
        rule.onNodeWithText("最新版本 9.9.9（999999）· 发布于 2030-01-01").assertExists()
        rule.onNodeWithText("修复若干问题").assertExists()
        rule.onNodeWithText("下载地址：${server.baseUrl}/apk/island.apk").assertExists()
        // A 500 makes the second check fail, and the request count of 2 shows that the second tap
        // really reached the server.
        server.status = 500
        tap("检查更新")
        waitFor("检查失败：服务器错误 HTTP 500")
        assertEquals(2, server.requests.get())
    }

    @Test
    fun registerThenLoginThroughTheAccountDialog() {
        tap("登录 / 注册")
        // Registration accounts live in SignInServiceStandIn's memory, so this one exists only
        // within this test process.
        rule.onNodeWithText("没有账号？去注册").performClick()
        rule.onNodeWithText("用户名").performTextInput("island")
        rule.onNodeWithText("邮箱").performTextInput("island@example.com")
        rule.onNodeWithText("密码").performTextInput("secret")
        rule.onNodeWithText("注册").performClick()
        waitFor("注册成功，请使用新账号登录")
        rule.onNodeWithText("登录账号").assertExists()
        // Only the password is typed: login succeeding as island shows the username field keeps
        // its value from registration.
        rule.onNodeWithText("密码").performTextInput("wrong")
        rule.onNodeWithText("登录").performClick()
        waitFor("用户名或密码错误")
        // Cleared first because performTextInput adds to the text already in the field.
        rule.onNodeWithText("密码").performTextClearance()
        rule.onNodeWithText("密码").performTextInput("secret")
        rule.onNodeWithText("登录").performClick()
        waitFor("已登录：island")
    }
}
