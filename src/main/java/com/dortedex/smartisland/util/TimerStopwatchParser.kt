/*
 * Converts seconds to an mm:ss or h:mm:ss readout and back again. Parsing folds the groups in base
 * 60, so "1:30" gives 90, and the two-digit groups are not range-checked: "00:99" gives 99.
 */
package com.dortedex.smartisland.util

/** Formats timer and stopwatch readouts. */
object TimerStopwatchParser {
    /** 65 → "01:05"; an hour or more → "1:01:05"; negative counts as 0. */
    fun formatTime(seconds: Long): String {
        val s = seconds.coerceAtLeast(0L)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
    }

    /** The reverse of [formatTime]: "01:05" → 65, "1:01:05" → 3665; null for any other text. */
    fun parseTime(text: String): Long? = text.takeIf { it.matches(Regex("\\d+(:\\d{2}){1,2}")) }
        ?.split(':')?.fold(0L) { total, part -> total * 60 + part.toLong() }
}
