package com.telvovia.domain

import java.time.Instant

/**
 * Extrapolates net savings to a yearly figure from the user's own weekly history.
 *
 * A week with no decisions counts as zero, not as a missing week. The estimate is
 * the median of the complete weeks since tracking began.
 */
object PaceProjection {

    /**
     * Projects cents per year from recorded decisions.
     *
     * Returns null until at least four complete weeks of history exist. The week
     * containing [now] is not counted: it is partial, so it would drag the estimate
     * toward whatever happened to have been logged so far this week.
     */
    fun annualCents(
        decisions: List<Decision>,
        trackingStartedAt: Instant,
        now: Instant,
        calendar: UserCalendar,
    ): Money? {
        val startDay = PeriodKeys.dayKey(trackingStartedAt, calendar)
        val today = PeriodKeys.dayKey(now, calendar)
        // The first week is counted from its week-start day even when tracking began mid-week.
        val firstWeek = PeriodKeys.startOfWeek(startDay, calendar)
        val currentWeek = PeriodKeys.startOfWeek(today, calendar)

        val weekStarts = buildList {
            var cursor = firstWeek
            // Stops before the current week's start, so the partial current week is excluded.
            while (cursor < currentWeek) {
                add(cursor)
                cursor = PeriodKeys.addingDays(7, cursor)
            }
        }
        if (weekStarts.size < 4) return null

        val totals = mutableMapOf<WeekKey, Int>()
        for (decision in decisions) {
            // Soft-deleted decisions count toward no week.
            if (decision.deletedAt != null) continue
            totals[decision.weekKey] = (totals[decision.weekKey] ?: 0) + decision.diffCents.cents
        }
        val weeklyCents = weekStarts.map { week ->
            val noon = PeriodKeys.middayInstant(week, calendar)
            totals[PeriodKeys.weekKey(noon, calendar)] ?: 0
        }
        return Money(medianTimes52Floored(weeklyCents))
    }

    /**
     * The median weekly net change, annualized. Exact integers throughout, floored.
     */
    internal fun medianTimes52Floored(values: List<Int>): Int {
        require(values.isNotEmpty()) { "medianTimes52Floored requires at least one week" }
        val sorted = values.sorted()
        val n = sorted.size
        val doubledMedian =
            if (n % 2 == 1) sorted[n / 2] * 2 else sorted[n / 2 - 1] + sorted[n / 2]
        // The product is always even, so the floored division never discards anything.
        return Math.floorDiv(doubledMedian * 52, 2)
    }
}
