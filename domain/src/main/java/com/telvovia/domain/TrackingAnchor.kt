package com.telvovia.domain

import java.time.Instant

/**
 * Lazy resolution for the stored [Instant?] anchor. A `null` anchor snaps to the start of the
 * week containing the earliest non-deleted decision (ties broken by id). With no such decisions
 * the anchor is [now]. A stored anchor is returned unchanged. Pure; never writes back.
 */
object TrackingAnchor {
    fun resolve(
        storedAnchor: Instant?,
        decisions: List<Decision>,
        now: Instant,
        calendar: UserCalendar,
    ): Instant {
        // A stored anchor wins even when it is later than the earliest decision.
        if (storedAnchor != null) return storedAnchor
        // The id tie-break keeps the result independent of list order.
        val earliest = decisions.filter { it.deletedAt == null }
            .minWithOrNull(compareBy({ it.occurredAt }, { it.id })) ?: return now
        val dayKey = PeriodKeys.dayKey(earliest.occurredAt, calendar)
        // Week start comes from the user's calendar, not UTC.
        return PeriodKeys.instant(PeriodKeys.startOfWeek(dayKey, calendar), 0, 0, calendar)
    }
}
