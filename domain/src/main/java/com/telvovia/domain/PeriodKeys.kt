package com.telvovia.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.time.temporal.WeekFields

/**
 * Derives display and rollup keys from stored instants and [UserCalendar].
 */
object PeriodKeys {

    /** Calendar-day key "yyyy-MM-dd" in the user's time zone. */
    fun dayKey(instant: Instant, calendar: UserCalendar): DayKey =
        dayKey(localDate(instant, calendar.zoneId))

    /**
     * The instant on [day] at the given wall-clock time, interpreted in the user's time zone.
     * [Instant.EPOCH] when [day] is unparsable.
     */
    fun instant(day: DayKey, hour: Int, minute: Int, calendar: UserCalendar): Instant {
        val date = DayKey.parse(day.value) ?: return Instant.EPOCH
        // In a daylight-saving gap, java.time moves the wall time forward by the gap's length.
        return date.atTime(hour, minute).atZone(calendar.zoneId).toInstant()
    }

    /**
     * A moment safely inside [day] (local noon), for grouping a day's decisions under the
     * week and month that contain it without a boundary edge.
     */
    fun middayInstant(day: DayKey, calendar: UserCalendar): Instant =
        instant(day, 12, 0, calendar)

    /** Calendar-month key "yyyy-MM". */
    fun monthKey(instant: Instant, calendar: UserCalendar): MonthKey {
        val date = localDate(instant, calendar.zoneId)
        // Zero padding keeps keys fixed-width so they sort as strings; the date comes from a valid
        // LocalDate.
        return MonthKey.trusted("%04d-%02d".format(date.year, date.monthValue))
    }

    /** Week key for the week containing [instant]: (week-based year, week of that year, first weekday). */
    fun weekKey(instant: Instant, calendar: UserCalendar): WeekKey {
        val date = localDate(instant, calendar.zoneId)
        // Minimal days 1 puts the week holding January 1 in week 1; the week-based year moves
        // late-December days of that week to the next year.
        val fields = WeekFields.of(calendar.firstWeekday.javaDayOfWeek, 1)
        return WeekKey(
            date.get(fields.weekBasedYear()),
            date.get(fields.weekOfWeekBasedYear()),
            calendar.firstWeekday.rawValue,
        )
    }

    /** The [DayKey] [days] after [key] (0 covers [key] itself); [key] itself when unparsable. */
    fun addingDays(days: Int, key: DayKey): DayKey {
        val date = DayKey.parse(key.value) ?: return key
        return dayKey(date.plusDays(days.toLong()))
    }

    /** The [DayKey] [months] after [key]; [key] itself when unparsable. */
    fun addingMonths(months: Int, key: DayKey): DayKey {
        val date = DayKey.parse(key.value) ?: return key
        // plusMonths clamps to the month's last day, so January 31 plus one month is February 28
        // or 29.
        return dayKey(date.plusMonths(months.toLong()))
    }

    /**
     * Whole days from [start] to [end]: `end - start`. Zero when either is unparsable.
     */
    fun daysBetween(start: DayKey, end: DayKey): Int {
        val startDate = DayKey.parse(start.value) ?: return 0
        val endDate = DayKey.parse(end.value) ?: return 0
        return ChronoUnit.DAYS.between(startDate, endDate).toInt()
    }

    /**
     * The first day of the calendar week containing [day]. Equals [day] when [day] is
     * the week-start weekday.
     */
    fun startOfWeek(day: DayKey, calendar: UserCalendar): DayKey =
        addingDays(-dayOffset(day, calendar), day)

    /**
     * Days from the week-start weekday to [day], in 0..6. Counted from the
     * anchor, not ISO numbering, so the answer follows the user's week start.
     */
    fun dayOffset(day: DayKey, calendar: UserCalendar): Int {
        val weekday = weekdayNumber(day)
        val first = calendar.firstWeekday.rawValue
        // Adding 7 keeps the difference non-negative before %: Sunday (1) with a Monday start (2)
        // gives 6.
        return (weekday - first + 7) % 7
    }

    /** Weekday of [day], 1 for Sunday through 7 for Saturday; 1 when unparsable. */
    internal fun weekdayNumber(day: DayKey): Int {
        val date = DayKey.parse(day.value) ?: return 1
        // java.time numbers Monday 1 to Sunday 7; % 7 + 1 maps Sunday to 1, Monday to 2 and
        // Saturday to 7.
        return date.dayOfWeek.value % 7 + 1
    }

    private fun localDate(instant: Instant, zoneId: ZoneId): LocalDate =
        instant.atZone(zoneId).toLocalDate()

    private fun dayKey(date: LocalDate): DayKey =
        DayKey.trusted("%04d-%02d-%02d".format(date.year, date.monthValue, date.dayOfMonth))
}
