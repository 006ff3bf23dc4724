package com.telvovia.domain

import java.time.Instant

/**
 * The free-tier 14-day history window — the boundary beyond which a decision
 * is hidden. Counted in the user's calendar; free tier counts the last 14
 * calendar days *including today*.
 */
object HistoryWindow {
    /** Free-tier retention, in calendar days, including today. */
    const val FREE_DAYS = 14

    /**
     * The earliest `day_key` still visible; `null` = everything (full history
     * allowed). Otherwise the 14 calendar days ending today
     * (`today - 13 .. today`, inclusive).
     */
    fun earliestVisibleDay(
        now: Instant,
        calendar: UserCalendar,
        capabilities: EntitlementCapabilities,
    ): DayKey? {
        // Null means no cutoff, which isVisible treats as everything visible.
        if (capabilities.allowsFullHistory) return null
        val today = PeriodKeys.dayKey(now, calendar)
        // Subtracts 13, not 14, because today counts: if today is day 20, the earliest visible day
        // is day 7, fourteen days inclusive.
        return PeriodKeys.addingDays(-(FREE_DAYS - 1), today)
    }

    /** Whether a decision on [dayKey] is inside the visible window (else hidden). */
    fun isVisible(
        dayKey: DayKey,
        now: Instant,
        calendar: UserCalendar,
        capabilities: EntitlementCapabilities,
    ): Boolean {
        val earliest = earliestVisibleDay(now, calendar, capabilities) ?: return true
        // Inclusive, so a decision on the earliest day is still shown.
        return dayKey >= earliest
    }
}
