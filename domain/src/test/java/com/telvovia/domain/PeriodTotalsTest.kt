/*
 * Checks the period totals. Aggregator groups live decisions by a key such as the week key and
 * sums diffs, counts and per-category amounts. LedgerIndex serves those totals by key and picks
 * this week's rows by instant in the viewer's calendar. WeekComparison sets the current week so
 * far against the prior week up to the same weekday. Deleted decisions count nowhere.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class PeriodTotalsTest {
    private val sundayFirst = utcMonday.copy(firstWeekday = Weekday.SUNDAY)
    private val w10 = WeekKey(2026, 10, 2)

    @Test
    fun `totals per week with a category breakdown, and the weekly index with this week's exact rows`() {
        val decisions = listOf(
            decision("mon", "2026-03-02T09:00:00Z", 800, 300, categoryKey = "food"),
            decision("tue", "2026-03-03T09:00:00Z", 300, 0),
            decision("gone", "2026-03-04T09:00:00Z", 900, 700, categoryKey = "food", deletedAt = at("2026-03-05T00:00:00Z")),
            decision("next", "2026-03-09T09:00:00Z", 1000, 0, categoryKey = "travel"),
        )
        // Week 10 holds mon (500, food) and tue (300, no category), for 800 over two rows; the
        // deleted row adds nothing, and next lands in week 11.
        val totals = Aggregator.totals(decisions, Decision::weekKey)
        assertEquals(listOf(w10, WeekKey(2026, 11, 2)), totals.map { it.key })
        assertEquals(Money(800), totals[0].diffCents)
        assertEquals(2, totals[0].decisionCount)
        assertEquals(listOf(CategoryTotal("food", Money(500)), CategoryTotal(null, Money(300))), totals[0].byCategory)

        // Rows whose keys come from a Sunday-first calendar.
        val otherDevice = listOf(
            decision("sun-in", "2026-03-08T09:00:00Z", 200, 0, calendar = sundayFirst),
            decision("sun-out", "2026-03-01T09:00:00Z", 400, 0, calendar = sundayFirst),
        )
        val index = LedgerIndex(decisions + otherDevice)
        val now = at("2026-03-04T12:00:00Z")
        // total goes by stored key and stays 800. This week is rebuilt from instants in the Monday
        // calendar, so Sunday 8 March joins it and Sunday 1 March falls in the week before: 500 +
        // 300 + 200 = 1000.
        assertEquals(Money(800), index.total(w10).diffCents)
        assertEquals(listOf("mon", "tue", "sun-in"), index.thisWeekDecisions(now, utcMonday).map { it.id })
        val thisWeek = index.thisWeek(now, utcMonday)
        assertEquals(w10, thisWeek.key)
        assertEquals(Money(1000), thisWeek.diffCents)
        assertEquals(3, thisWeek.decisionCount)
        // An unknown key gives a zero total with no categories rather than null.
        assertEquals(PeriodTotal(WeekKey(2020, 1, 2), Money.zero, 0, emptyList()), index.total(WeekKey(2020, 1, 2)))
    }

    @Test
    fun `week over week compares the prior week only through the same weekday`() {
        val decisions = listOf(
            decision("p-mon", "2026-03-02T09:00:00Z", 500, 0),
            decision("p-tue-gone", "2026-03-03T09:00:00Z", 9000, 0, deletedAt = at("2026-03-03T10:00:00Z")),
            decision("p-wed", "2026-03-04T23:00:00Z", 300, 0),
            decision("p-fri", "2026-03-06T09:00:00Z", 700, 0),
            decision("c-tue", "2026-03-10T09:00:00Z", 400, 0),
        )
        // Now is Wednesday 11 March 08:00, and the prior week up to Wednesday counts all of that
        // day, so its 23:00 row is in. That gives 500 + 300 = 800 against 1500 for the whole week
        // and 400 this week, a delta of -400.
        val comparison = WeekComparison.compute(decisions, at("2026-03-11T08:00:00Z"), utcMonday)!!
        assertEquals(Money(400), comparison.currentSoFar)
        assertEquals(Money(800), comparison.priorThroughSamePoint)
        assertEquals(Money(1500), comparison.priorComplete)
        assertEquals(Money(-400), comparison.delta)

        // With no prior-week rows the result is null; on a Monday with nothing logged yet, the
        // current side is zero and the prior side holds only its Monday.
        assertNull(WeekComparison.compute(decisions.takeLast(1), at("2026-03-11T08:00:00Z"), utcMonday))
        val emptyCurrent = WeekComparison.compute(decisions.dropLast(1), at("2026-03-09T08:00:00Z"), utcMonday)!!
        assertEquals(Money.zero, emptyCurrent.currentSoFar)
        assertEquals(Money(500), emptyCurrent.priorThroughSamePoint)
    }
}
