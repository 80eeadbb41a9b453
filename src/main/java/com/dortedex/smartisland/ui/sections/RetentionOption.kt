/*
 * Pairs an hour count with its label; neither value is validated.
 */
package com.dortedex.smartisland.ui.sections

data class RetentionOption(val hours: Int, val label: String)
