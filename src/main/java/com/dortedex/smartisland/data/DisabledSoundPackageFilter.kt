/*
 * Accepts non-blank package names up to 255 characters, rejecting all others.
 */
package com.dortedex.smartisland.data

internal object DisabledSoundPackageFilter : (String) -> Boolean {
    override fun invoke(pkg: String): Boolean {
        return pkg.isNotBlank() && pkg.length <= 255
    }
}
