package com.telvovia.domain

import java.time.Instant

/**
 * Forecast of how long a goal needs to reach its target at the current saving pace.
 *
 * - Every complete week since tracking started counts; there is no rolling window.
 * - No forecast (null) when the goal is already at or beyond its target, when no complete week
 *   has occurred yet, or when the weekly pace is not positive.
 * - Whole weeks when the projected time is under 8 weeks, whole months beyond; more than 24 months
 *   gives null.
 */
object GoalPace {
    enum class Unit(val rawValue: String) {
        WEEKS("weeks"),
        MONTHS("months");

        companion object {
            fun fromRawValue(rawValue: String): Unit? = entries.firstOrNull { it.rawValue == rawValue }
        }
    }

    data class Forecast(val value: Int, val unit: Unit)

    /** Weeks per month as a fixed-point ratio (4.345). */
    const val WEEKS_PER_MONTH_NUMERATOR = 4345
    const val WEEKS_PER_MONTH_DENOMINATOR = 1000

    /**
     * Estimated time to reach [Goal.targetCents] at the user's steady rate: whole weeks when the
     * result is under 8 weeks, whole months up to 24 months. Null when the goal is already at/over
     * target, when no whole week has occurred yet, when the pace is not positive, or when the
     * result exceeds 24 months.
     */
    fun timeToTarget(
        goal: Goal,
        allocations: List<GoalPaceAllocation>,
        trackingStartedAt: Instant,
        now: Instant,
        calendar: UserCalendar,
    ): Forecast? {
        val remaining = goal.targetCents - goal.allocatedCents
        if (remaining <= Money.zero) return null

        // Null means no complete week has passed yet, so there is no pace to measure.
        val weekStarts = PaceProjectionSupport.completeWeekStarts(trackingStartedAt, now, calendar)
            ?: return null
        // Sum allocations per week; every complete week counts, including empty ones.
        val totalsByWeek = LinkedHashMap<WeekKey, Long>()
        for (allocation in allocations) {
            val weekKey = PeriodKeys.weekKey(allocation.occurredAt, calendar)
            // Totals for weeks outside the complete weeks are kept here but never looked up below.
            totalsByWeek[weekKey] = (totalsByWeek[weekKey] ?: 0L) + allocation.amountCents.cents
        }
        val weeklyCents = weekStarts.map { weekStart ->
            val key = PeriodKeys.weekKey(PeriodKeys.middayInstant(weekStart, calendar), calendar)
            totalsByWeek[key] ?: 0L
        }

        // Median rather than mean, so a single large week does not dominate. doubledMedian is
        // twice the median, so the remainder is doubled to match.
        val doubledMedian = PaceProjectionSupport.doubledMedian(weeklyCents)
        // Zero when the median week is empty, so no finish can be projected.
        if (doubledMedian <= 0L) return null

        // Round up, so the forecast never calls the finish early.
        val weeksToTarget = ceilDiv(remaining.cents * 2, doubledMedian)
        return if (weeksToTarget < 8) {
            Forecast(weeksToTarget.toInt(), Unit.WEEKS)
        } else {
            // Convert weeks to months, again rounding up.
            val months = ceilDiv(weeksToTarget * WEEKS_PER_MONTH_DENOMINATOR, WEEKS_PER_MONTH_NUMERATOR.toLong())
            if (months > 24) null else Forecast(months.toInt(), Unit.MONTHS)
        }
    }
}
