/*
 * A key function that ignores its item and always returns null.
 */
package com.dortedex.smartisland.ui.sections

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
