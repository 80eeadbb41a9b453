/*
 * The @Volatile field makes a new base URL visible to every thread that reads it.
 */
package com.dortedex.smartisland.update

/** The update host that UpdateChecker and ReleaseInfo read; a run or test may point it at a local server. */
object UpdateConfig {
    @Volatile
    var baseUrl: String = System.getProperty("smartisland.updateBaseUrl") ?: "https://updates.example"
}
