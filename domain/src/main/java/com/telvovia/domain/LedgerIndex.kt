package com.telvovia.domain

import java.time.Instant

/** Immutable grouped view for date-range aggregates over many visible records. */
class LedgerIndex(decisions: List<Decision>) {
    /**
     * Soft-deleted rows (non-null deletedAt) are dropped here, so no total, count or list in this
     * index ever includes them.
     */
    private val decisionsByWeek = decisions
        .filter { it.deletedAt == null }
        .groupBy { it.weekKey }

    val weekTotals: Map<WeekKey, PeriodTotal<WeekKey>> = decisionsByWeek
        .mapValues { (key, group) -> PeriodTotal(key, Money.sum(group.map(Decision::diffCents)), group.size, Aggregator.categoryTotals(group)) }

    /**
     * A week with no visible rows yields a zero total with count 0 rather than null.
     */
    fun total(key: WeekKey): PeriodTotal<WeekKey> = weekTotals[key] ?: PeriodTotal(key, Money.zero, 0, emptyList())
    fun decisions(key: WeekKey): List<Decision> = decisionsByWeek[key].orEmpty()

    fun thisWeek(now: Instant, calendar: UserCalendar): PeriodTotal<WeekKey> {
        val key = PeriodKeys.weekKey(now, calendar)
        val week = thisWeekDecisions(now, calendar)
        return PeriodTotal(key, Money.sum(week.map(Decision::diffCents)), week.size, Aggregator.categoryTotals(week))
    }

    /**
     * Exact live-period weekly rows.
     *
     * Rows grouped under the current week key are taken as they are. Rows grouped under a week
     * key with a different first weekday are added only when their day falls inside the exact
     * range of the current week, so each decision is counted once.
     */
    fun thisWeekDecisions(now: Instant, calendar: UserCalendar): List<Decision> {
        val key = PeriodKeys.weekKey(now, calendar)
        val today = PeriodKeys.dayKey(now, calendar)
        val start = PeriodKeys.startOfWeek(today, calendar)
        // The range is half-open: a row dated exactly seven days after start belongs to the next
        // week and is excluded below.
        val end = PeriodKeys.addingDays(7, start)
        // Only groups keyed by a different first weekday are scanned, because rows under the
        // current key are already returned by decisions(key).
        val visibleRowsNeededForOverlap = decisionsByWeek
            .filterKeys { it.firstWeekday != key.firstWeekday }
            .values.flatten()
            .filter { it.dayKey >= start && it.dayKey < end }
        return decisions(key) + visibleRowsNeededForOverlap
    }
}
