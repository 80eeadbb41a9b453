/*
 * Computes age figures from a birth date, each treating birth as local midnight of that date. It
 * gives a calendar breakdown of time lived, a countdown to the next birthday, the share of a fixed
 * lifespan used, and running totals in several units. The functions hold no state, and each takes
 * an optional current time that defaults to the system clock. The unit totals all derive from
 * totalSeconds.
 */
package com.priratia.app.data

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId

object BirthdayCalculator {

    data class LivedTime(
        val years: Long,
        val months: Long,
        val days: Long,
        val hours: Long,
        val minutes: Long,
        val seconds: Long
    )

    data class Countdown(
        val days: Long,
        val hours: Long,
        val minutes: Long,
        val seconds: Long
    )

    /**
     * Returns a breakdown like 23years, 4mon, 5d, 3hr, 23m, 4s
     */
    fun livedTime(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): LivedTime {
        val birthDt = LocalDateTime.of(birth, LocalTime.MIDNIGHT)
        /**
         * A current time before birth is replaced by the birth moment, so every field comes out
         * zero.
         */
        val end = now.takeIf { it.isAfter(birthDt) } ?: birthDt

        val period = Period.between(birthDt.toLocalDate(), end.toLocalDate())
        var years = period.years.toLong()
        var months = period.months.toLong()
        var days = period.days.toLong()

        val t1 = LocalTime.MIDNIGHT
        val t2 = end.toLocalTime()
        /**
         * Because t1 is midnight, the clock part is simply the time of day of end.
         */
        var hrs = (t2.hour - t1.hour).toLong()
        var mins = (t2.minute - t1.minute).toLong()
        var secs = (t2.second - t1.second).toLong()

        if (secs < 0) { secs += 60; mins -= 1 }
        if (mins < 0) { mins += 60; hrs -= 1 }
        if (hrs < 0) { hrs += 24; days -= 1 }
        if (days < 0) {
            // borrow a month
            val prevMonthStart = end.toLocalDate().minusDays(1).withDayOfMonth(1)
            days = prevMonthStart.lengthOfMonth() - 1L
            months -= 1
            if (months < 0) { months += 12; years -= 1 }
        }

        return LivedTime(years, months, days, hrs, mins, secs)
    }

    fun nextBirthdayCountdown(
        birth: LocalDate,
        now: LocalDateTime = LocalDateTime.now()
    ): Countdown {
        // This year's birthday, with the day capped at that month's length; for example, a Feb 29
        // birth gives Feb 28 in 2023.
        var next = now.toLocalDate()
            .withMonth(birth.monthValue)
            .withDayOfMonth(
                minOf(birth.dayOfMonth, now.toLocalDate().withMonth(birth.monthValue).lengthOfMonth())
            )
        // Today or earlier moves to next year, so on the birthday itself the countdown targets the
        // following year; withYear also caps Feb 29 to Feb 28.
        if (!next.isAfter(now.toLocalDate())) {
            next = birth.withYear(next.year + 1)
        }
        val target = LocalDateTime.of(next, LocalTime.MIDNIGHT)
        val diff = Duration.between(now, target)
        // Truncates to whole seconds and never goes negative.
        val totalSec = maxOf(0L, diff.toMillis() / 1000)
        // For example, 90061 seconds gives 1 d, 1 h, 1 m, 1 s.
        val d = totalSec / 86400
        val h = (totalSec % 86400) / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return Countdown(d, h, m, s)
    }

    fun isBirthdayToday(birth: LocalDate, today: LocalDate = LocalDate.now()): Boolean =
        birth.month == today.month && birth.dayOfMonth == today.dayOfMonth

    fun lifeProgress(
        birth: LocalDate,
        now: LocalDateTime = LocalDateTime.now(),
        lifespanYears: Int = 100
    ): Float {
        // Uses the system zone, unlike the other functions, and the result is not clamped: it is
        // negative before birth and above 1 past the lifespan.
        val startMs = birth.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val nowMs = now.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // A year here is 365.25 days.
        val totalMs = lifespanYears * 365.25 * 86400 * 1000
        val elapsed = nowMs - startMs
        return (elapsed / totalMs).toFloat()
    }

    fun ageYears(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Int =
        Period.between(birth, now.toLocalDate()).years

    fun totalSeconds(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Long {
        val birthDt = LocalDateTime.of(birth, LocalTime.MIDNIGHT)
        return maxOf(0L, Duration.between(birthDt, now).seconds)
    }
    fun totalMinutes(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()) = totalSeconds(birth, now) / 60
    fun totalHours(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()) = totalSeconds(birth, now) / 3600
    fun totalDays(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()) = totalSeconds(birth, now) / 86400
    fun totalWeeks(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()) = totalDays(birth, now) / 7
    /**
     * 31,557,600 is 365.25 × 86400 seconds, the same year length lifeProgress uses.
     */
    fun ageYearsDecimal(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Double =
        totalSeconds(birth, now) / 31_557_600.0
    /**
     * Months are taken as twelfths of the decimal age, truncated.
     */
    fun totalMonths(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()) =
        (ageYearsDecimal(birth, now) * 12).toLong()
}
