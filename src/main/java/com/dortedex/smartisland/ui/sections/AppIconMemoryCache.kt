/*
 * Keeps app icon bitmaps in memory keyed by package name, so repeated lookups can skip reloading
 * them.
 */
package com.dortedex.smartisland.ui.sections

import androidx.collection.LruCache
import androidx.compose.ui.graphics.ImageBitmap

internal object AppIconMemoryCache {
    /**
     * Holds at most 120 icons; once full, the least recently used entry is evicted.
     */
    private val cache = LruCache<String, ImageBitmap>(120)
    fun get(packageName: String): ImageBitmap? = cache.get(packageName)
    fun put(packageName: String, bitmap: ImageBitmap) {
        cache.put(packageName, bitmap)
    }
}
