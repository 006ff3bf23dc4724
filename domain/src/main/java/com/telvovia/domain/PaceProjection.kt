package com.telvovia.domain

import java.time.Instant

/**
 * The annual pace figure: the median of the per-week diff sums over the complete, past weeks since
 * tracking started, times 52, floored to whole minor units.
 *
 * Each week counts its own diff sum, overspend included, and a week without decisions counts as zero.
 */
object PaceProjection {
    /** Weeks per year used to annualise a per-week datapoint. */
    internal const val WEEKS_PER_YEAR: Long = 52

    /**
     * `null` when there is no complete week yet, or when the annual figure is not positive.
     *
     * Soft-deleted decisions are excluded. [now] and [calendar] are passed in rather than read here,
     * which keeps the calculation testable.
     */
    fun annualCents(
        decisions: List<Decision>,
        trackingStartedAt: Instant,
        now: Instant,
        calendar: UserCalendar,
    ): Money? {
        val weeks = PaceProjectionSupport.completeWeekStarts(trackingStartedAt, now, calendar)
            ?: return null

        // Decisions are grouped by their stored weekKey, so the lookup below only matches if
        // PeriodKeys.weekKey produces that same key.
        val byWeekKey = decisions
            .filter { it.deletedAt == null }
            .groupBy { it.weekKey }
            .mapValues { (_, inWeek) -> inWeek.sumOf { it.diffCents.cents } }
        val perWeek = weeks.map { week ->
            // The week key at the week start's midday; a week with no decisions counts as zero.
            byWeekKey[PeriodKeys.weekKey(PeriodKeys.middayInstant(week, calendar), calendar)] ?: 0L
        }
        // Because 52 is even, the doubled product always halves exactly. Example: weekly sums 3
        // and 4 give a doubled median of 7; 7 × 52 = 364, halved to 182.
        val annualCents = medianTimes52Floored(perWeek)
        // A zero or negative median, as when most weeks overspend, yields null rather than a
        // negative pace.
        return if (annualCents <= 0) null else Money(annualCents)
    }

    /**
     * The median of [values] times 52, floored to whole minor units. The multiplication happens on the
     * doubled median, so an even history's half-cent stays exact before the floor.
     */
    internal fun medianTimes52Floored(values: List<Long>): Long =
        Math.floorDiv(PaceProjectionSupport.doubledMedian(values) * WEEKS_PER_YEAR, 2L)
}
