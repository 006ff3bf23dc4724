/*
 * Checks milestone detection. MilestoneEvaluator compares a kept total and a decision count before
 * and after a change, returns only the thresholds crossed, and names the next money and count
 * targets. MilestoneTimeline replays a list of decisions in time order and records each crossing
 * with the instant it happened. The expected values fix the rules: a total landing exactly on a
 * threshold counts, while a drop or staying above one fires nothing. Deleted decisions are
 * ignored, and a threshold fires again after the total falls below it and climbs back.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class MilestonesTest {
    @Test
    fun `newly crossed thresholds and the next ones`() {
        // Kept goes from 9_000 to 60_000, passing 10_000 and 50_000, and the count goes from 9 to
        // 10, so three milestones fire; each money one carries the new total.
        val reached = MilestoneEvaluator.newlyReached(Money(9_000), Money(60_000), 9, 10)
        assertEquals(
            listOf(
                Milestone(MilestoneKind.KEPT_100, MilestoneAchievement.Kept(Money(60_000))),
                Milestone(MilestoneKind.KEPT_500, MilestoneAchievement.Kept(Money(60_000))),
                Milestone(MilestoneKind.TEN_DECISIONS, MilestoneAchievement.Decisions(10)),
            ),
            reached,
        )
        // 60_000 is already past KEPT_500, so the next money target is KEPT_1000; at 100_000 no
        // money milestone is left.
        assertEquals(MilestoneKind.KEPT_1000, MilestoneEvaluator.nextMoneyMilestone(Money(60_000)))
        assertEquals(MilestoneKind.TWENTY_FIVE_DECISIONS, MilestoneEvaluator.nextDecisionCountMilestone(10))
        assertNull(MilestoneEvaluator.nextMoneyMilestone(Money(100_000)))
    }

    @Test
    fun `a threshold fires only on crossing it, landing exactly counts`() {
        // 9_999 to 10_000 lands on the KEPT_100 threshold and fires it; starting at 10_000 it is
        // already reached, and a fall fires nothing.
        assertEquals(listOf(MilestoneKind.KEPT_100), MilestoneEvaluator.newlyReached(Money(9_999), Money(10_000), 0, 0).map { it.kind })
        assertEquals(emptyList<Milestone>(), MilestoneEvaluator.newlyReached(Money(10_000), Money(20_000), 10, 11))
        assertEquals(emptyList<Milestone>(), MilestoneEvaluator.newlyReached(Money(20_000), Money(5_000), 11, 9))
    }

    @Test
    fun `the timeline is scaled by currency, skips deleted decisions and fires again after a drop`() {
        // JPY has no minor digits, and the expected values put KEPT_100 at 10_000 and KEPT_500 at
        // 50_000 whole yen.
        val jpy = UserCalendar(java.time.ZoneId.of("Asia/Tokyo"), Weekday.MONDAY)
        val first = decision("a", "2026-03-02T01:00:00Z", 12_000, 0, calendar = jpy)
        // A diff of -5_000 pulls the running total from 12_000 down to 7_000, below the KEPT_100
        // threshold.
        val overspend = Decision.restore(
            id = "b",
            occurredAt = at("2026-03-03T01:00:00Z"),
            dayKey = first.dayKey,
            weekKey = first.weekKey,
            monthKey = first.monthKey,
            kind = DecisionKind.SPENT_LESS,
            baselineCents = Money(1_000),
            actualCents = Money(6_000),
            diffCents = Money(-5_000),
            baselineSource = BaselineSource.PRIOR_RECURRING,
            actualSource = ActualSource.USER_ENTRY,
        )
        // Deleted, so its 90_000 must not push the total past 50_000.
        val gone = decision("c", "2026-03-03T02:00:00Z", 90_000, 0, calendar = jpy, deletedAt = at("2026-03-03T03:00:00Z"))
        val again = decision("d", "2026-03-04T01:00:00Z", 4_000, 0, calendar = jpy)

        // The list is given newest first, but the entries come out in time order. Decision a's
        // 12_000 crosses 10_000, the drop to 7_000 puts the total back under it, and d's 4_000
        // crosses again at 11_000.
        val result = MilestoneTimeline.evaluate(listOf(again, gone, overspend, first), minorUnitDigits = 0, currencyCode = "JPY")
        assertEquals(
            listOf(
                MilestoneTimeline.Entry(Milestone(MilestoneKind.KEPT_100, MilestoneAchievement.Kept(Money(12_000))), first.occurredAt),
                MilestoneTimeline.Entry(Milestone(MilestoneKind.KEPT_100, MilestoneAchievement.Kept(Money(11_000))), again.occurredAt),
            ),
            result.reached,
        )
        assertEquals(
            MilestoneTimeline.Progress(MilestoneKind.KEPT_500, MilestoneAchievement.Kept(Money(50_000)), MilestoneAchievement.Kept(Money(11_000))),
            result.nextMoney,
        )
        // Three live decisions count toward ten; the deleted one does not.
        assertEquals(
            MilestoneTimeline.Progress(MilestoneKind.TEN_DECISIONS, MilestoneAchievement.Decisions(10), MilestoneAchievement.Decisions(3)),
            result.nextCount,
        )
    }
}
