package com.telvovia.domain

import java.time.Duration
import java.time.Instant

/**
 * The weekly recap: a Sunday-evening summary of what the user kept over the week. On a week with
 * nothing kept, it stays silent.
 */
object WeeklyRecapNotice {
    /** Every week ends Sunday evening, whatever the calendar calls the week's first day. */
    val weekday = Weekday.SUNDAY
    const val HOUR = 18
    const val MINUTE = 0

    /** The first Sunday-evening moment in the user's calendar strictly after [now]. */
    fun nextFireInstant(now: Instant, calendar: UserCalendar): Instant {
        val today = PeriodKeys.dayKey(now, calendar)
        // 0 when today is already the recap weekday; the check below decides whether today's
        // evening is still ahead.
        val daysAhead = (weekday.rawValue - PeriodKeys.weekdayNumber(today) + 7) % 7
        val candidate = PeriodKeys.instant(
            PeriodKeys.addingDays(daysAhead, today),
            HOUR,
            MINUTE,
            calendar
        )
        // At or past 18:00 on that day, the following week's evening is taken.
        if (candidate.isAfter(now)) return candidate
        return PeriodKeys.instant(PeriodKeys.addingDays(daysAhead + 7, today), HOUR, MINUTE, calendar)
    }

    data class Recap(val kept: Money, val decisions: Int)

    /** What the week ending at [fireAt] kept, or null when it kept nothing. */
    fun recap(decisions: List<Decision>, fireAt: Instant): Recap? {
        /**
         * Exactly seven 24-hour days, as the window [weekStart, fireAt); across a clock change its
         * start is not 18:00 local time.
         */
        val weekStart = fireAt.minus(Duration.ofDays(7))
        val inWeek = decisions.filter { it.deletedAt == null && !it.occurredAt.isBefore(weekStart) && it.occurredAt.isBefore(fireAt) }
        val kept = inWeek.fold(Money.zero) { total, decision -> total + decision.diffCents }
        /**
         * A zero or negative net stays silent even when decisions exist; the count includes those
         * with negative diffs.
         */
        if (kept <= Money.zero) return null
        return Recap(kept, inWeek.size)
    }
}
