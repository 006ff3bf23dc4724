package com.telvovia.domain

import java.time.Instant

/**
 * The year in review: what you set aside over a calendar year, the biggest single diff, and
 * how many goals reached their target. Every figure is a pure projection of what was
 * recorded, so nothing here is stored. The recap is offered only around the turn of the
 * year (see [cardYear]).
 */
object YearInReview {

    /** The derived recap for one calendar year, totaled from the recorded decisions and goals. */
    data class Summary(
        val year: Int,
        val keptCents: Money,
        val diffCount: Int,
        val biggest: Decision?,
        val goalsReached: Int,
    )

    /**
     * Summarize [year] (a 4-digit calendar year). The diffs are every non-deleted decision whose
     * month falls in that year; the biggest is the largest by diffCents (earliest on a tie); the
     * goals counted are those for which [isReached] holds.
     */
    fun summary(year: Int, decisions: List<Decision>, goals: List<Goal>): Summary {
        /**
         * Zero-padded with a trailing dash, the prefix matches only the year part of the monthKey.
         */
        val prefix = "%04d-".format(year)
        val inYear = decisions.filter { it.deletedAt == null && it.monthKey.value.startsWith(prefix) }
        /**
         * Null when no diffs fall in the year. Equal diffs go to the earliest occurredAt.
         */
        val biggest = inYear.sortedWith(
            compareByDescending<Decision> { it.diffCents }.thenBy { it.occurredAt },
        ).firstOrNull()
        /**
         * Starts from zero, so a year with no diffs reports zero kept.
         */
        val kept = inYear.fold(Money.zero) { acc, d -> acc + d.diffCents }
        val reached = goals.count { isReached(it) }
        return Summary(year, kept, inYear.size, biggest, reached)
    }

    /** A goal reached its target if it is achieved, or still active with allocations meeting it. */
    fun isReached(goal: Goal): Boolean =
        goal.status == GoalStatus.ACHIEVED ||
            (goal.status == GoalStatus.ACTIVE && goal.allocatedCents >= goal.targetCents)

    /**
     * The year the recap shows: during December the year about to close, during January the
     * one that just closed. Returns null any other month.
     */
    fun cardYear(now: Instant, calendar: UserCalendar): Int? {
        val month = PeriodKeys.monthKey(now, calendar)
        // An unparsable month key yields no card at all.
        val year = month.value.take(4).toIntOrNull() ?: return null
        return when (month.value.takeLast(2).toIntOrNull()) {
            12 -> year
            // January points back one year, so a year's recap stays available for one month after
            // it closes.
            1 -> year - 1
            else -> null
        }
    }
}
