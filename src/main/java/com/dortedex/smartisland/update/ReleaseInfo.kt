package com.dortedex.smartisland.update

/** Android release entry from the version manifest. */
data class ReleaseInfo(
    val versionName: String,
    val versionCode: Int,
    val releaseDate: String,
    val changelog: String,
    /** Absolute or host-relative download URL from the manifest. */
    val downloadUrl: String,
    val forceUpdate: Boolean
) {
    /** Resolve a relative download URL against the update host. */
    val fullDownloadUrl: String
        get() {
            // Scheme check ignores case; an absolute URL is returned unchanged.
            if (downloadUrl.startsWith("http://", ignoreCase = true) ||
                downloadUrl.startsWith("https://", ignoreCase = true)
            ) {
                return downloadUrl
            }
            return if (downloadUrl.startsWith("/")) {
                "${UpdateConfig.baseUrl}$downloadUrl"
            } else {
                "${UpdateConfig.baseUrl}/$downloadUrl"
            }
        }
}
