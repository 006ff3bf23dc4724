package com.telvovia.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.time.temporal.WeekFields

object PeriodKeys {
    fun dayKey(instant: Instant, calendar: UserCalendar): DayKey =
        dayKey(localDate(instant, calendar.zoneId))

    /**
     * An unparsable key yields Instant.EPOCH; hour and minute must be valid clock values or
     * java.time throws.
     */
    fun instant(day: DayKey, hour: Int, minute: Int, calendar: UserCalendar): Instant =
        DayKey.parse(day)
            ?.atTime(hour, minute)
            ?.atZone(calendar.zoneId)
            ?.toInstant()
            ?: Instant.EPOCH

    fun middayInstant(day: DayKey, calendar: UserCalendar): Instant =
        instant(day, 12, 0, calendar)

    fun monthKey(instant: Instant, calendar: UserCalendar): MonthKey {
        val date = localDate(instant, calendar.zoneId)
        return MonthKey.trusted("%04d-%02d".format(date.year, date.monthValue))
    }

    fun weekKey(instant: Instant, calendar: UserCalendar): WeekKey {
        val date = localDate(instant, calendar.zoneId)
        // With minimal days 1, week 1 holds January 1st, so late-December days can belong to the
        // next week-based year.
        val weekFields = WeekFields.of(calendar.firstWeekday.javaDayOfWeek, 1)
        return WeekKey(
            weekBasedYear = date.get(weekFields.weekBasedYear()),
            weekOfYear = date.get(weekFields.weekOfWeekBasedYear()),
            firstWeekday = calendar.firstWeekday.rawValue
        )
    }

    fun addingDays(days: Int, key: DayKey): DayKey {
        val date = DayKey.parse(key) ?: return key
        return dayKey(date.plusDays(days.toLong()))
    }

    fun addingMonths(months: Int, key: DayKey): DayKey {
        val date = DayKey.parse(key) ?: return key
        // plusMonths clamps to the month's end: 2024-01-31 plus one month is 2024-02-29.
        return dayKey(date.plusMonths(months.toLong()))
    }

    /**
     * Negative when end precedes start; 0 if either key is unparsable.
     */
    fun daysBetween(start: DayKey, end: DayKey): Int {
        val startDate = DayKey.parse(start) ?: return 0
        val endDate = DayKey.parse(end) ?: return 0
        return ChronoUnit.DAYS.between(startDate, endDate).toInt()
    }

    fun startOfWeek(day: DayKey, calendar: UserCalendar): DayKey =
        addingDays(-dayOffset(day, calendar), day)

    fun dayOffset(day: DayKey, calendar: UserCalendar): Int {
        val weekday = weekdayNumber(day)
        val first = calendar.firstWeekday.rawValue
        // Adding 7 keeps the result in 0..6: day 1 with a first weekday of 2 gives 6.
        return ((weekday - first) + 7) % 7
    }

    fun weekdayNumber(day: DayKey): Int =
        DayKey.parse(day)?.dayOfWeek?.value?.rem(7)?.plus(1) ?: 1

    private fun localDate(instant: Instant, zoneId: ZoneId): LocalDate =
        instant.atZone(zoneId).toLocalDate()

    private fun dayKey(date: LocalDate): DayKey =
        DayKey.trusted("%04d-%02d-%02d".format(date.year, date.monthValue, date.dayOfMonth))
}
