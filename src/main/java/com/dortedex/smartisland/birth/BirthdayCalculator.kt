package com.dortedex.smartisland.birth

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId

/**
 * Pure math for the birthday feature — no Android framework dependencies, so every function is
 * trivially unit-testable on the JVM. All values are derived from a birth [LocalDate]; nothing here
 * touches the system clock except the `now` parameter, which defaults to the current time.
 */
object BirthdayCalculator {

    data class LivedTime(
        val years: Long,
        val months: Long,
        val days: Long,
        val hours: Long,
        val minutes: Long,
        val seconds: Long,
    )

    /**
     * Fields are normalised, with hours below 24 and minutes and seconds below 60.
     */
    data class Countdown(val days: Long, val hours: Long, val minutes: Long, val seconds: Long)

    /** Exact years/months/days (from the date) + h/m/s elapsed today (from midnight to `now`). */
    fun livedTime(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): LivedTime {
        val birthDt = LocalDateTime.of(birth, LocalTime.MIDNIGHT)
        // Guard against a future-dated birth date (would naive-compute to negative units). Clamp
        // `now` up to the birth moment so a not-yet-born date reads as zero, never underflows.
        val current = if (now.isBefore(birthDt)) birthDt else now

        val period = Period.between(birthDt.toLocalDate(), current.toLocalDate())
        var years = period.years.toLong()
        var months = period.months.toLong()
        var days = period.days.toLong()

        // Today's lived fraction = now's time-of-day minus birth's time-of-day (birth is start-of-day).
        var hours = (current.toLocalTime().hour - birthDt.toLocalTime().hour).toLong()
        var minutes = (current.toLocalTime().minute - birthDt.toLocalTime().minute).toLong()
        var seconds = (current.toLocalTime().second - birthDt.toLocalTime().second).toLong()
        if (seconds < 0) { seconds += 60; minutes -= 1 }
        if (minutes < 0) { minutes += 60; hours -= 1 }
        if (hours < 0) { hours += 24; days -= 1 }
        if (days < 0) {
            // Take the previous calendar month's length, then walk back a month.
            val prevMonthStart = current.toLocalDate().minusDays(1).withDayOfMonth(1)
            val daysInPrevMonth = prevMonthStart.lengthOfMonth()
            days = daysInPrevMonth - 1L
            months -= 1
            if (months < 0) { months += 12; years -= 1 }
        }
        return LivedTime(years, months, days, hours, minutes, seconds)
    }

    /** Next birthday (this year's date if still ahead, else next year's) minus `now`, as d/h/m/s. */
    fun nextBirthdayCountdown(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Countdown {
        var next = now.toLocalDate()
            .withMonth(birth.monthValue)
            .withDayOfMonth(minOf(birth.dayOfMonth, now.toLocalDate().withMonth(birth.monthValue).lengthOfMonth()))
        // On the birthday itself the target moves to next year, so the countdown restarts at
        // roughly a full year rather than reading zero.
        if (!next.isAfter(now.toLocalDate())) {
            next = birth.withYear(next.year + 1)
        }
        val target = LocalDateTime.of(next, LocalTime.MIDNIGHT)
        // Integer division drops the sub-second remainder, and a negative span is clamped to zero.
        val totalSec = maxOf(0L, Duration.between(now, target).toMillis() / 1000L)
        // For example, 90,061 seconds splits into 1 day, 1 hour, 1 minute and 1 second.
        val days = totalSec / 86_400L
        val hours = (totalSec % 86_400L) / 3_600L
        val minutes = (totalSec % 3_600L) / 60L
        val seconds = totalSec % 60L
        return Countdown(days, hours, minutes, seconds)
    }

    /**
     * A 29 February birth only matches on 29 February, unlike the countdown, which clamps to 28
     * February.
     */
    fun isBirthdayToday(birth: LocalDate, today: LocalDate = LocalDate.now()): Boolean =
        birth.month == today.month && birth.dayOfMonth == today.dayOfMonth

    /** Fraction of a fixed-length life lived so far (not clamped).
     * [lifespanYears] is a fixed reference; not a real-world prediction. */
    fun lifeProgress(birth: LocalDate, now: LocalDateTime = LocalDateTime.now(), lifespanYears: Int = 100): Float {
        // Both ends go through the system zone, so a daylight-saving shift in between moves the
        // result by that offset, unlike totalSeconds, which uses zone-free local times.
        val birthInstant = birth.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val nowInstant = now.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Fixed 365.25-day year.
        val total = lifespanYears * 365.25 * 24.0 * 3_600.0 * 1_000.0
        // A future birth date gives a negative fraction here because nothing clamps it.
        val lived = (nowInstant - birthInstant).toDouble()
        return (lived / total).toFloat()
    }

    /** Completed years. */
    fun ageYears(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Int = Period.between(birth, now.toLocalDate()).years

    // ---- Lifetime totals (pure math on the same birth date). --------------------------

    /** Exact seconds lived since the start of the birth day. Other lifetime units divide this. */
    fun totalSeconds(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Long {
        val birthDt = LocalDateTime.of(birth, LocalTime.MIDNIGHT)
        // A birth date after `now` yields zero.
        return maxOf(0L, Duration.between(birthDt, now).seconds)
    }

    fun totalMinutes(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Long =
        totalSeconds(birth, now) / 60L

    fun totalHours(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Long =
        totalSeconds(birth, now) / 3_600L

    /**
     * The division floors, so 86,399 seconds still counts as 0 days.
     */
    fun totalDays(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Long =
        totalSeconds(birth, now) / 86_400L

    /** Completed weeks = days/7 */
    fun totalWeeks(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Long = totalDays(birth, now) / 7L

    /** Decimal age = days / 365.25 , not a completed-birthday count (use [ageYears] for that). */
    fun ageYearsDecimal(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Double =
        totalSeconds(birth, now) / (365.25 * 86_400.0)

    /** Floor of decimal-months: (days / 365.25) * 12 */
    fun totalMonths(birth: LocalDate, now: LocalDateTime = LocalDateTime.now()): Long =
        (ageYearsDecimal(birth, now) * 12.0).toLong()
}
