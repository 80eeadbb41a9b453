/*
 * Checks ShizukuManager's failure paths: no Shizuku binder at all, and a server that has not
 * granted this app permission. Both calls return failed Results whose messages are compared
 * exactly. @After drops any attached server so other tests see Shizuku not running.
 */
package com.dortedex.smartisland.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.stubs.ShizukuServerStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rikka.shizuku.Shizuku

@RunWith(RobolectricTestRunner::class)
class ShizukuManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After fun dropServer() = Shizuku.onBinderReceived(null, context.packageName)

    @Test
    fun failsWhenShizukuIsNotRunning() = runBlocking {
        Shizuku.onBinderReceived(null, context.packageName)
        val result = ShizukuManager.autoGrantAllPermissions(context)
        assertEquals("Shizuku 未运行，请先启动 Shizuku", result.exceptionOrNull()?.message)
    }

    @Test
    fun requestsPermissionAndRunsNothingWhenNotAllowed() = runBlocking {
        // With permissionGranted false, both the attach reply and checkSelfPermission report no
        // grant, so the manager must ask exactly once and send no commands.
        val server = ShizukuServerStandIn(permissionGranted = false)
        Shizuku.onBinderReceived(server, context.packageName)
        val result = ShizukuManager.grantOemAutostartAndKillProtection(context)
        assertEquals("本应用未获 Shizuku 授权，已发出授权请求，请允许后重试", result.exceptionOrNull()?.message)
        assertEquals(1, server.permissionRequests)
        assertTrue(server.commands.isEmpty())
    }
}
