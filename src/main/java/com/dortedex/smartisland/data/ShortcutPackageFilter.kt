package com.dortedex.smartisland.data

// Keeps only non-blank package names of at most 255 characters.
internal object ShortcutPackageFilter : (String) -> Boolean {
    /**
     * Rejects blank names and names longer than 255 characters.
     */
    override fun invoke(packageName: String): Boolean {
        return packageName.isNotBlank() && packageName.length <= 255
    }
}
