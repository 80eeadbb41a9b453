package com.dortedex.smartisland.update

/** Result of a remote version check. */
sealed class UpdateCheckResult {
    /** Successfully fetched the Android release manifest. */
    data class Ok(val release: ReleaseInfo) : UpdateCheckResult()
    /** Network or parse failure. */
    data class Error(val message: String) : UpdateCheckResult()
}
