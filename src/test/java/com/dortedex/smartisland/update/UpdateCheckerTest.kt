/*
 * Checks UpdateChecker.fetchLatest against a local ManifestServer: which malformed manifests map
 * to which error, how download URLs are resolved against the update host, and how hasUpdate
 * compares version codes. A server is created per test instance. UpdateConfig.baseUrl is pointed
 * at it in @Before and restored in @After.
 */
package com.dortedex.smartisland.update

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val server = ManifestServer()
    private val originalBaseUrl = UpdateConfig.baseUrl

    @Before fun pointAtLocalServer() { UpdateConfig.baseUrl = server.baseUrl }

    @After fun close() {
        UpdateConfig.baseUrl = originalBaseUrl
        server.close()
    }

    /**
     * Sets the body before the blocking fetch, so each call sees only the manifest it was given.
     */
    private fun fetch(body: String) = runBlocking {
        server.body = body
        UpdateChecker.fetchLatest()
    }

    @Test
    fun rejectsIncompleteManifests() {
        assertEquals(UpdateCheckResult.Error("版本清单为空"), fetch(""))
        assertEquals(UpdateCheckResult.Error("版本清单格式异常"), fetch("""{"ios":{"version":"2.0","versionCode":20}}"""))
        assertEquals(UpdateCheckResult.Error("版本信息不完整"), fetch("""{"android":{"version":"2.0"}}"""))
        // A blank version counts as incomplete, the same as a missing versionCode.
        assertEquals(UpdateCheckResult.Error("版本信息不完整"), fetch("""{"android":{"version":" ","versionCode":20}}"""))
        // Unparseable JSON must give an Error rather than throw; its message is not pinned.
        assertTrue(fetch("{not json") is UpdateCheckResult.Error)
    }

    @Test
    fun resolvesDownloadUrlsAgainstTheUpdateHostAndComparesVersions() {
        val release = (fetch("""{"android":{"version":"2.0","versionCode":20,"downloadUrl":"apk/a.apk"}}""") as UpdateCheckResult.Ok).release
        // A relative path and a slash-led path both join the base URL with one slash, while an
        // absolute URL passes through unchanged, upper-case scheme included.
        assertEquals("${server.baseUrl}/apk/a.apk", release.fullDownloadUrl)
        assertEquals("${server.baseUrl}/apk/b.apk", release.copy(downloadUrl = "/apk/b.apk").fullDownloadUrl)
        assertEquals("HTTPS://cdn.example/a.apk", release.copy(downloadUrl = "HTTPS://cdn.example/a.apk").fullDownloadUrl)
        // With versionCode 20 in the manifest, installed code 19 means an update and 20 means
        // none.
        assertTrue(UpdateChecker.hasUpdate(release, 19))
        assertFalse(UpdateChecker.hasUpdate(release, 20))
    }
}
