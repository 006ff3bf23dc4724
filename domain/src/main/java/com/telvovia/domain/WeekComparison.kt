package com.telvovia.domain

import java.time.Instant

/**
 * The week-over-week comparison of decision totals.
 *
 * - [currentSoFar] — the current week's total so far.
 * - [priorThroughSamePoint] — the prior week's total restricted to the days that have elapsed in the current
 *   week up to *now* (a same-point comparison, so a Tuesday is never compared to a full prior week).
 * - [priorComplete] — the prior week's full total.
 *
 * The headline delta ([delta] = [currentSoFar] − [priorThroughSamePoint]) is therefore true to date.
 */
data class WeekComparison(
    val currentSoFar: Money,
    val priorThroughSamePoint: Money,
    val priorComplete: Money,
) {
    /**
     * True to date: [currentSoFar] − [priorThroughSamePoint].
     */
    val delta: Money get() = currentSoFar - priorThroughSamePoint

    companion object {
        /**
         * Compares the current week (as of [now]) to the prior week using every decision in [decisions],
         * grouping by [Decision.weekKey]. Days are read from each decision's `dayKey`, so no re-bucketing
         * is needed.
         *
         * Returns null when there is no prior-week total (nothing to compare against).
         */
        fun compute(
            decisions: List<Decision>,
            now: Instant,
            calendar: UserCalendar,
        ): WeekComparison? {
            val nowDay = PeriodKeys.dayKey(now, calendar)
            val currentWeekStart = PeriodKeys.startOfWeek(nowDay, calendar)
            val priorWeekStart = PeriodKeys.addingDays(-7, key = currentWeekStart)
            // Today's position within the current week, used to cut the prior week off at the same
            // weekday.
            val todayOffset = PeriodKeys.dayOffset(nowDay, calendar)

            // The current and prior week periods, named by the midday of each week's first day (midday avoids
            // DST transitions), matching the week key on every Decision.
            val currentWeekId = PeriodKeys.weekKey(PeriodKeys.middayInstant(currentWeekStart, calendar), calendar)
            val priorWeekId = PeriodKeys.weekKey(PeriodKeys.middayInstant(priorWeekStart, calendar), calendar)

            val totals = Aggregator.totals(decisions, Decision::weekKey)
            // Without a prior-week entry there is nothing to compare, so this returns null even
            // when the current week has decisions.
            val priorTotal = totals.firstOrNull { it.key == priorWeekId } ?: return null
            // An empty current week counts as zero rather than ending the comparison.
            val currentSoFar = totals.firstOrNull { it.key == currentWeekId }?.diffCents ?: Money.zero

            // Deleted decisions are left out, and an offset equal to today's keeps today's
            // weekday. So a current week on its third day is compared with the prior week's first
            // three days.
            val priorThroughSamePoint = Money.sum(
                decisions
                    .filter { it.deletedAt == null && it.weekKey == priorWeekId }
                    .filter { PeriodKeys.dayOffset(it.dayKey, calendar) <= todayOffset }
                    .map { it.diffCents },
            )

            return WeekComparison(
                currentSoFar = currentSoFar,
                priorThroughSamePoint = priorThroughSamePoint,
                priorComplete = priorTotal.diffCents,
            )
        }
    }
}
