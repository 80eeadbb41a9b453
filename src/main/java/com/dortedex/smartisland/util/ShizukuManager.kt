package com.dortedex.smartisland.util

import android.content.Context

// PLACEHOLDER (system-tab helper replaces this file)
object ShizukuManager {
    suspend fun autoGrantAllPermissions(context: Context): Result<String> = Result.failure(IllegalStateException("Shizuku"))
    suspend fun grantOemAutostartAndKillProtection(context: Context): Result<String> = Result.failure(IllegalStateException("Shizuku"))
}
