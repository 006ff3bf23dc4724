/*
 * Checks how a Decision is built through the decision helper: its diff, its kind and its day, week
 * and month keys, the order in which construction checks fail, and the precedence
 * DecisionKind.derive applies. It also expects Decision.restore to give back an equal value when
 * it is fed a built decision's stored fields. The period keys are expected to follow the zone of
 * the calendar passed in.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.time.ZoneId

class DecisionTest {
    @Test
    fun `records decisions with their diff, kind and period keys, and restores one from stored values`() {
        val skip = decision("skip", "2026-03-04T10:00:00Z", baseline = 1200, actual = 0)
        val swap = decision(
            "swap",
            "2026-03-04T11:00:00Z",
            baseline = 4000,
            actual = 2500,
            options = listOf(
                DecisionOption(DecisionOptionRole.CONSIDERED, "boots", Money(4000)),
                DecisionOption(DecisionOptionRole.CHOSEN, "trainers", Money(2500)),
            ),
        )
        val less = decision("less", "2026-03-04T12:00:00Z", baseline = 1000, actual = 600)

        // Each expected diff is baseline minus actual: 1200 − 0, 4000 − 2500 and 1000 − 600.
        assertEquals(listOf(1200L, 1500L, 400L), listOf(skip, swap, less).map { it.diffCents.cents })
        // A zero actual gives SKIPPED, a considered plus a chosen option gives SWAPPED, and a
        // smaller non-zero actual gives SPENT_LESS.
        assertEquals(listOf(DecisionKind.SKIPPED, DecisionKind.SWAPPED, DecisionKind.SPENT_LESS), listOf(skip, swap, less).map { it.kind })
        assertEquals("2026-03-04", skip.dayKey.value)
        assertEquals(WeekKey(2026, 10, Weekday.MONDAY.rawValue), skip.weekKey)
        assertEquals("2026-03", skip.monthKey.value)

        // Every field goes back as stored, including the diff and the week key. The kind and
        // sources come from their raw strings through fromRawValue, so those strings must name the
        // same values the decision helper produced.
        val restored = Decision.restore(
            id = "swap",
            occurredAt = at("2026-03-04T11:00:00Z"),
            dayKey = DayKey("2026-03-04")!!,
            weekKey = WeekKey(2026, 10, 2),
            monthKey = MonthKey("2026-03")!!,
            kind = DecisionKind.fromRawValue("swapped")!!,
            baselineCents = Money(4000),
            actualCents = Money(2500),
            diffCents = Money(1500),
            baselineSource = BaselineSource.fromRawValue("priorRecurring")!!,
            actualSource = ActualSource.fromRawValue("userEntry")!!,
            options = swap.options,
        )
        assertEquals(swap, restored)
    }

    @Test
    fun `the same instant falls into the user's own day, week and month`() {
        val newYork = UserCalendar(ZoneId.of("America/New_York"), Weekday.SUNDAY)
        val d = decision("late", "2026-03-01T03:00:00Z", baseline = 500, actual = 0, calendar = newYork)
        // 03:00 UTC on 1 March is 22:00 on 28 February in New York, which is UTC−5 before daylight
        // saving, so both the day and the month fall back.
        assertEquals("2026-02-28", d.dayKey.value)
        assertEquals("2026-02", d.monthKey.value)
        // The week key keeps the calendar's first weekday, expected here as 1 for a Sunday-start
        // calendar.
        assertEquals(1, d.weekKey.firstWeekday)
    }

    @Test
    fun `checks run in order and the first failure wins`() {
        fun code(baseline: Int, actual: Int, options: List<DecisionOption> = emptyList()) =
            assertThrows<DecisionConstructionError> {
                decision("x", "2026-03-04T10:00:00Z", baseline, actual, options = options)
            }.code

        // Baseline 0 and actual −1 both break a rule, and the baseline error is the one reported.
        assertEquals("baselineNotPositive", code(0, -1))
        assertEquals("actualNegative", code(500, -100))
        assertEquals("notADiff", code(500, 500))
        // An actual above the baseline is rejected as notADiff, not only an equal one.
        assertEquals("notADiff", code(500, 600))
        val swapped = listOf(
            DecisionOption(DecisionOptionRole.CONSIDERED, amountCents = Money(4000)),
            DecisionOption(DecisionOptionRole.CHOSEN, amountCents = Money(2500)),
        )
        // The amounts pass the earlier checks (4000 > 2000 ≥ 0), so the error comes from the
        // options, whose chosen amount of 2500 is not the actual 2000.
        assertEquals("swappedOptionsInconsistent", code(4000, 2000, swapped))
    }

    @Test
    fun `kind precedence is recurring link, then both option roles, then a zero actual`() {
        val considered = DecisionOption(DecisionOptionRole.CONSIDERED, amountCents = Money(4000))
        val chosen = DecisionOption(DecisionOptionRole.CHOSEN, amountCents = Money(0))
        // A rule id makes the kind REDUCED_RECURRING even with both option roles and a zero
        // actual.
        assertEquals(DecisionKind.REDUCED_RECURRING, DecisionKind.derive(Money.zero, listOf(considered, chosen), "rule"))
        assertEquals(DecisionKind.SWAPPED, DecisionKind.derive(Money.zero, listOf(considered, chosen), null))
        // With only a considered option, a zero actual gives SKIPPED, and one cent of actual turns
        // it into SPENT_LESS.
        assertEquals(DecisionKind.SKIPPED, DecisionKind.derive(Money.zero, listOf(considered), null))
        assertEquals(DecisionKind.SPENT_LESS, DecisionKind.derive(Money(1), listOf(considered), null))
    }
}
