/*
 * Downloads a JSON version manifest from the update host on the IO dispatcher and turns its
 * "android" object into a ReleaseInfo. Every outcome is wrapped in UpdateCheckResult, so callers
 * never see an exception. fetchLatest does the request, and hasUpdate then compares the fetched
 * versionCode with the caller's own.
 */
package com.dortedex.smartisland.update

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object UpdateChecker {
    private const val MANIFEST_PATH = "/version.json"

    private const val CONNECT_TIMEOUT_MS = 12_000
    private const val READ_TIMEOUT_MS = 15_000

    /**
     * Fetch /version.json and read its Android release.
     * Failures are returned as [UpdateCheckResult.Error].
     */
    suspend fun fetchLatest(): UpdateCheckResult = withContext(Dispatchers.IO) {
        var conn: HttpURLConnection? = null
        try {
            conn = (URL(UpdateConfig.baseUrl + MANIFEST_PATH).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                instanceFollowRedirects = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Cache-Control", "no-cache")
            }
            val code = conn.responseCode
            // The stream getter can return null, and orEmpty turns that into an empty string, so
            // body is never null.
            val body = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(Charsets.UTF_8)
                ?.use { it.readText() }
                .orEmpty()

            when {
                code !in 200..299 -> UpdateCheckResult.Error("服务器错误 HTTP $code")
                body.isBlank() -> UpdateCheckResult.Error("版本清单为空")
                else -> {
                    // optJSONObject gives null when "android" is absent or not an object, so this
                    // returns early from the withContext block. Malformed JSON makes the
                    // JSONObject constructor throw, which the catch handles.
                    val android = JSONObject(body).optJSONObject("android")
                        ?: return@withContext UpdateCheckResult.Error("版本清单格式异常")
                    val info = ReleaseInfo(
                        versionName = android.optString("version", ""),
                        versionCode = android.optInt("versionCode", 0),
                        releaseDate = android.optString("releaseDate", ""),
                        changelog = android.optString("changelog", ""),
                        downloadUrl = android.optString("downloadUrl", ""),
                        forceUpdate = android.optBoolean("forceUpdate", false)
                    )
                    // The opt defaults of 0 and "" make missing fields land here. For example, an
                    // absent versionCode reads as 0 and yields Error.
                    if (info.versionCode <= 0 || info.versionName.isBlank()) {
                        UpdateCheckResult.Error("版本信息不完整")
                    } else {
                        UpdateCheckResult.Ok(info)
                    }
                }
            }
        } catch (e: Exception) {
            // localizedMessage may be null, so a fixed fallback text is used instead.
            UpdateCheckResult.Error(e.localizedMessage ?: "网络异常，请稍后重试")
        } finally {
            // This runs on every path, including the early return above.
            conn?.disconnect()
        }
    }

    /**
     * The comparison is strict, so equal codes such as 42 and 42 give false.
     */
    fun hasUpdate(latest: ReleaseInfo, currentVersionCode: Int): Boolean {
        return latest.versionCode > currentVersionCode
    }
}
