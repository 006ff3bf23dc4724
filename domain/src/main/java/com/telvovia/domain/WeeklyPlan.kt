package com.telvovia.domain

import java.time.Instant

/**
 * The one-year challenge, in which the week is the unit: weeks 1–52, and a fixed step each
 * week contributed in your chosen [Order], from smallest-first (1, 2, 3, … steps) to
 * biggest-first (52, 51, 50, … steps).
 *
 * The whole program is described by (order, step, start): either order totals
 * [STEPS_IN_YEAR] steps over the year, the countdown being the build-up reversed.
 */
data class WeeklyPlan(val stepCents: Money, val order: Order, val startedAt: Instant) {

    /** The two directions the week's step can run. */
    enum class Order(val rawValue: String) {
        START_SMALL("startSmall"),
        START_BIG("startBig");

        companion object {
            fun fromRawValue(rawValue: String): Order? = entries.firstOrNull { it.rawValue == rawValue }
        }
    }

    /** Where the saved amount stands against the plan: ahead, on it, or not yet there. */
    enum class Standing(val rawValue: String) {
        AHEAD("ahead"), ON_PLAN("onPlan"), NOT_YET("notYet")
    }

    /**
     * A week's posture: which week it is, what this week contributes, the expected running
     * total through the week ([plannedCents]), and where you stand against it.
     */
    data class Progress(
        val week: Int,
        val weekCents: Money,
        val plannedCents: Money,
        val standing: Standing,
    )

    /** The full-year total: [STEPS_IN_YEAR] steps. */
    val totalCents: Money
        get() = stepCents * STEPS_IN_YEAR

    /** What the week [week] contributes under the chosen order. */
    fun amountForWeek(week: Int): Money = when (order) {
        Order.START_SMALL -> stepCents * clamp(week).toLong()
        // Week 1 contributes 52 steps and week 52 contributes one.
        Order.START_BIG -> stepCents * (WEEKS + 1 - clamp(week)).toLong()
    }

    /** The expected cumulative total once week [week] is done. */
    fun plannedThroughWeek(week: Int): Money {
        // Out-of-range weeks count as week 1 or week 52, so week 0 still plans one week's amount,
        // not zero.
        val k = clamp(week).toLong()
        // The sum of weeks 1..k. At k = 52 this is 1378, and 53·52 − 1378 is also 1378, so both
        // orders reach totalCents in week 52.
        val tri = k * (k + 1) / 2
        return when (order) {
            Order.START_SMALL -> stepCents * tri
            // Each week j contributes 53 − j steps, so the first k weeks sum to 53k − k(k+1)/2.
            // For k = 2 that is 106 − 3 = 103 steps (52 + 51).
            Order.START_BIG -> stepCents * ((WEEKS + 1) * k - tri)
        }
    }

    /**
     * The current week, 1..52. Week one is the week of [startedAt]; each whole week since adds
     * one, so week = weeksElapsed + 1. It clamps to 1..[WEEKS].
     */
    fun week(now: Instant, calendar: UserCalendar): Int {
        // Both ends are moved to the start of their week, so the count goes by calendar weeks, not
        // 7-day spans. A start late in its week becomes week 2 on the next week's first day.
        val startWeekStart = PeriodKeys.startOfWeek(PeriodKeys.dayKey(startedAt, calendar), calendar)
        val todayWeekStart = PeriodKeys.startOfWeek(PeriodKeys.dayKey(now, calendar), calendar)
        // floorDiv keeps a clock set before startedAt negative, so the clamp lands on week 1.
        val weeksElapsed = Math.floorDiv(PeriodKeys.daysBetween(startWeekStart, todayWeekStart), 7)
        return clamp(weeksElapsed + 1)
    }

    /**
     * The status of the week [now] falls in, given the amount saved so far, compared with the
     * expected running total through that week.
     */
    fun progress(savedCents: Money, now: Instant, calendar: UserCalendar): Progress {
        val week = week(now, calendar)
        val planned = plannedThroughWeek(week)
        val standing = when {
            savedCents > planned -> Standing.AHEAD
            savedCents == planned -> Standing.ON_PLAN
            else -> Standing.NOT_YET
        }
        return Progress(week, amountForWeek(week), planned, standing)
    }

    companion object {
        /** A year is this many weeks. */
        const val WEEKS = 52

        /** Σ(k=1..52) k, the year's total in units of one step (52 * 53 / 2 = 1378). */
        const val STEPS_IN_YEAR = 1378

        /**
         * The preset steps ×1 / ×2 / ×5 / ×10 of one major unit, where the unit is
         * 10^[minorUnitDigits] minor units scaled by the magnitude of [currencyCode].
         */
        fun presetSteps(minorUnitDigits: Int, currencyCode: String?): List<Money> {
            // With 2 minor digits and a scale of 1 the unit is 100, giving steps of 100, 200, 500
            // and 1000.
            val unit = pow10(minorUnitDigits).toLong() * CurrencyMagnitude.majorScale(currencyCode)
            return listOf(1L, 2L, 5L, 10L).map { Money(it * unit) }
        }

        internal fun clamp(week: Int): Int = week.coerceIn(1, WEEKS)
    }
}
