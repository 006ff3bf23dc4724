/*
 * Checks recurring rules. RecurringMaterialiser walks a rule's period boundaries from its start
 * day up to now. It turns each boundary into a REDUCED_RECURRING decision with an id of the rule
 * id, # and the index. It returns the rule moved on to the last materialised day, and ended once
 * maxPeriods is reached. RecurringRule.create checks its inputs in a fixed order and throws an
 * error carrying a code string.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class RecurringTest {
    /**
     * Saves 1500 - 1000 = 500 a month from 31 January, at most three times.
     */
    private val monthly = RecurringRule.create(
        id = "gym",
        categoryKey = "health",
        previousCents = Money(1500),
        newCents = Money(1000),
        periodUnit = RecurringPeriodUnit.MONTHLY,
        startsOn = day("2026-01-31"),
        maxPeriods = 3,
    )

    @Test
    fun `materialises a monthly rule into decisions and advances the rule`() {
        // The start day itself is not a boundary; the first falls one month later, clamped to 28
        // February, and the second on 31 March, reached by 18:00 that day.
        val run = RecurringMaterialiser.materialise(monthly, at("2026-03-31T18:00:00Z"), utcMonday)
        assertEquals(listOf("gym#0", "gym#1"), run.decisions.map { it.id })
        // The month-end anchor clamps to February's last day, then returns to the 31st.
        assertEquals(listOf("2026-02-28", "2026-03-31"), run.decisions.map { it.dayKey.value })
        assertEquals(setOf(Money(500)), run.decisions.map { it.diffCents }.toSet())
        assertEquals(setOf(DecisionKind.REDUCED_RECURRING), run.decisions.map { it.kind }.toSet())
        assertEquals("gym", run.decisions[0].recurringRuleId)
        assertEquals(day("2026-03-31"), run.updatedRule.lastMaterialisedKey)
        assertEquals(RecurringRuleStatus.ACTIVE, run.updatedRule.status)
    }

    @Test
    fun `a rule ends at maxPeriods and an ended rule is left alone`() {
        // By June the third boundary, 30 April, is the last allowed, so the rule ends;
        // materialising an ended rule returns the same instance and no decisions.
        val run = RecurringMaterialiser.materialise(monthly, at("2026-06-01T00:00:00Z"), utcMonday)
        assertEquals(3, run.decisions.size)
        assertEquals(day("2026-04-30"), run.updatedRule.lastMaterialisedKey)
        assertEquals(RecurringRuleStatus.ENDED, run.updatedRule.status)
        val again = RecurringMaterialiser.materialise(run.updatedRule, at("2027-01-01T00:00:00Z"), utcMonday)
        assertSame(run.updatedRule, again.updatedRule)
        assertEquals(emptyList<Decision>(), again.decisions)

        // 27 February is before the first boundary, so nothing is produced and no day is recorded.
        val nothingDue = RecurringMaterialiser.materialise(monthly, at("2026-02-27T00:00:00Z"), utcMonday)
        assertEquals(emptyList<Decision>(), nothingDue.decisions)
        assertEquals(null, nothingDue.updatedRule.lastMaterialisedKey)
    }

    @Test
    fun `weekly and annual rules step from the anchor`() {
        // Index n is n + 1 periods from the anchor: three weeks gives 21 January, three years from
        // 29 February 2024 lands on a leap day again, and two years clamps to 28 February.
        assertEquals(day("2026-01-21"), RecurringMaterialiser.periodBoundary(RecurringPeriodUnit.WEEKLY, day("2025-12-31"), 2))
        assertEquals(day("2028-02-29"), RecurringMaterialiser.periodBoundary(RecurringPeriodUnit.ANNUAL, day("2024-02-29"), 3))
        assertEquals(day("2027-02-28"), RecurringMaterialiser.periodBoundary(RecurringPeriodUnit.ANNUAL, day("2024-02-29"), 2))
    }

    @Test
    fun `rule checks run in order`() {
        fun code(previous: Int, new: Int, max: Int = 12) = assertThrows<RecurringRuleConstructionError> {
            RecurringRule.create(
                id = "r",
                previousCents = Money(previous),
                newCents = Money(new),
                periodUnit = RecurringPeriodUnit.WEEKLY,
                startsOn = day("2026-01-01"),
                maxPeriods = max,
            )
        }.code
        // All four values are bad in the first call, and each later call fixes one more so the
        // next check shows. Previous must be positive, new must not be negative, equal amounts are
        // not a diff, and maxPeriods must be positive.
        assertEquals("previousNotPositive", code(0, -1, 0))
        assertEquals("newNegative", code(100, -1, 0))
        assertEquals("notADiff", code(100, 100, 0))
        assertEquals("maxPeriodsNotPositive", code(100, 0, 0))
    }
}
