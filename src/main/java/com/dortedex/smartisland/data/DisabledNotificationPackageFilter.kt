/*
 * Accepts a package name only when it is non-blank and at most 255 characters.
 */
package com.dortedex.smartisland.data

internal object DisabledNotificationPackageFilter : (String) -> Boolean {
    override fun invoke(packageName: String): Boolean {
        return packageName.isNotBlank() && packageName.length <= 255
    }
}
