/*
 * Checks Money.parsing, the per-currency digit and scale tables, and CurrencyRescale.
 * CurrencyRescale moves a whole ledger of decisions, goals, allocations, plans and recurring rules
 * from one count of minor digits to another. Parsing trims surrounding spaces and tabs and returns
 * null for anything it refuses. When no grouping mark is passed, a dot or a comma is read as the
 * decimal point. Rescaling rounds each amount half away from zero and drops goals and allocations
 * that come out at zero. It returns the very same ledger instance when any scaled amount would
 * overflow a Long.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class MoneyTest {
    @Test
    fun `parses typed money with a currency's grouping mark`() {
        // With a dot as grouping mark, 1.990 is 1990 whole units, so 199_000 cents, and a comma
        // then acts as the decimal point.
        assertEquals(Money(199_000), Money.parsing("1.990", groupingMark = "."))
        assertEquals(Money(199_050), Money.parsing(" 1.990,50\t", groupingMark = "."))
        assertEquals(Money(1_234_567), Money.parsing("12,345.67", groupingMark = ","))
    }

    @Test
    fun `money parsing rules`() {
        // With no grouping mark passed, the dot is decimal and digits past the second are cut, not
        // rounded, so 12.349 gives 1234, not 1235.
        assertEquals(Money(1234), Money.parsing("12.349"))
        assertEquals(Money(150), Money.parsing("1,5"))
        assertEquals(Money(50), Money.parsing(".5"))
        assertEquals(Money(1200), Money.parsing("12."))
        // Not three digits after the mark, so it stays a decimal point.
        assertEquals(Money(1250), Money.parsing("12.5", groupingMark = "."))
        // Refused: blank input, a sign, repeated marks, an exponent, stray letters, a trailing
        // newline, and twenty nines, whose cents cannot fit a Long.
        for (refused in listOf("", "  ", "-5", "1.2.3", "1e3", "12 a", "1\n", "1.990.5", "99999999999999999999")) {
            assertNull(Money.parsing(refused), refused)
        }
        // Two commas after the grouping dot make the input ambiguous and it is refused; negative
        // minor digits are refused outright.
        assertNull(Money.parsing("1.990,5,0", groupingMark = "."))
        assertNull(Money.parsing("5", minorUnitDigits = -1))
    }

    @Test
    fun `currency digits and scale, and rescaling a whole ledger`() {
        // Codes match in any case; IDR has two minor digits but zero display digits.
        assertEquals(0, CurrencyDigits.minorUnitDigits("jpy"))
        assertEquals(3, CurrencyDigits.minorUnitDigits("KWD"))
        assertEquals(2, CurrencyDigits.minorUnitDigits("EUR"))
        assertEquals(2, CurrencyDigits.minorUnitDigits("IDR"))
        assertEquals(0, CurrencyDigits.displayDigits("idr"))
        // majorScale is 1000 for KRW and 1 when no code is given.
        assertEquals(1000, CurrencyMagnitude.majorScale("krw"))
        assertEquals(1, CurrencyMagnitude.majorScale(null))

        val d = decision("d", "2026-03-04T10:00:00Z", baseline = 1250, actual = 250)
        val plan = WeeklyPlan(Money(150), WeeklyPlan.Order.START_SMALL, at("2026-01-05T00:00:00Z"))
        val ledger = CurrencyRescale.Ledger(
            decisions = listOf(d),
            goals = listOf(
                Goal.create(id = "bike", name = "Bike", targetCents = Money(50_000), allocatedCents = Money(1000), weeklyPlan = plan),
                Goal.create(id = "tiny", name = "Tiny", targetCents = Money(40)),
            ),
            allocations = listOf(
                Allocation.create(id = "a", decisionId = "d", goalId = "bike", amountCents = Money(1000)),
                Allocation.create(id = "crumb", decisionId = "d", goalId = "bike", amountCents = Money(40)),
                Allocation.create(id = "t", goalId = "tiny", amountCents = Money(100)),
            ),
            plans = listOf(Plan("p", "Shoes", Money(3450), 0, 1)),
            recurringRules = listOf(
                RecurringRule.create(id = "r", previousCents = Money(1500), newCents = Money(1000), periodUnit = RecurringPeriodUnit.MONTHLY, startsOn = day("2026-01-01")),
                RecurringRule.create(id = "close", previousCents = Money(1500), newCents = Money(1450), periodUnit = RecurringPeriodUnit.MONTHLY, startsOn = day("2026-01-01")),
            ),
        )
        // From two digits to none: 1250 is 12.5 and rounds to 13, 250 is 2.5 and rounds to 3, and
        // the diff of 1000 becomes 10.
        val rescaled = CurrencyRescale.apply(ledger, from = 2, to = 0)
        val r = rescaled.decisions.single()
        assertEquals(listOf(13L, 3L, 10L), listOf(r.baselineCents, r.actualCents, r.diffCents).map { it.cents })
        assertEquals(d.dayKey, r.dayKey)
        val bike = rescaled.goals.single()
        // Target 50_000 becomes 500, allocated 1000 becomes 10, and the step of 150 (1.5) rounds
        // up to 2; the tiny goal's 40 rounds to zero and that goal is gone.
        assertEquals(listOf(500L, 10L, 2L), listOf(bike.targetCents, bike.allocatedCents, bike.weeklyPlan!!.stepCents).map { it.cents })
        // Crumb's 40 rounds to zero and t belongs to the dropped tiny goal, so only a survives.
        assertEquals(listOf("a"), rescaled.allocations.map { it.id })
        // 3450 is 34.5 and rounds to 35; the rule's 1500 and 1000 become 15 and 10, a diff of 5.
        assertEquals(Money(35), rescaled.plans.single().plannedCents)
        assertEquals(Money(5), rescaled.recurringRules.first().diffCents)
        // 1500 and 1450 both round to 15: the rule no longer validates, but it is kept in the new scale.
        assertEquals(listOf(15L, 15L), rescaled.recurringRules.last().let { listOf(it.previousCents, it.newCents) }.map { it.cents })
    }

    @Test
    fun `rescaling rounds half away from zero and leaves a ledger that would overflow untouched`() {
        // From three digits to two, 0.125 rounds to 0.13 and -0.125 to -0.13, so halves move away
        // from zero; adding digits multiplies, turning 5 into 500.
        assertEquals(13L, CurrencyRescale.convert(125, 3, 2))
        assertEquals(-13L, CurrencyRescale.convert(-125, 3, 2))
        assertEquals(12L, CurrencyRescale.convert(124, 3, 2))
        assertEquals(500L, CurrencyRescale.convert(5, 0, 2))

        val huge = CurrencyRescale.Ledger(
            decisions = emptyList(),
            goals = listOf(Goal.create(id = "g", name = "G", targetCents = Money(Long.MAX_VALUE / 10))),
            allocations = emptyList(),
        )
        // Two extra digits multiply by 100, and Long.MAX_VALUE / 10 × 100 overflows, so apply
        // hands back the same instance unchanged.
        assertSame(huge, CurrencyRescale.apply(huge, from = 2, to = 4))
        val hugeStep = WeeklyPlan(Money(922_337_203_685_477_580), WeeklyPlan.Order.START_SMALL, at("2026-01-05T00:00:00Z"))
        val stepOnly = huge.copy(goals = listOf(Goal.create(id = "s", name = "S", targetCents = Money(1000), weeklyPlan = hugeStep)))
        // The step is also Long.MAX_VALUE / 10, so a single overflowing weekly step leaves the
        // whole ledger as it was.
        assertSame(stepOnly, CurrencyRescale.apply(stepOnly, from = 2, to = 4))
        // One extra digit multiplies by 10, which still fits a Long.
        assertEquals(Money(Long.MAX_VALUE / 10 * 10), CurrencyRescale.apply(huge, from = 2, to = 3).goals.single().targetCents)
    }
}
