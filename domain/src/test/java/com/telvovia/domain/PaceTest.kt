/*
 * Checks the pace projections. TrackingAnchor picks the instant tracking began, and PaceProjection
 * turns the median of the complete weeks since then into a yearly figure. GoalPace divides what a
 * goal still lacks by the median weekly allocation to forecast weeks or months to its target.
 * Weeks are Monday-based in utcMonday, and the current week does not count as complete. Too few
 * complete weeks or a median of zero gives null.
 */
package com.telvovia.domain

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.time.Instant

class PaceTest {
    /**
     * Each live row sits in a different Monday week of February; gone is deleted, and now falls in
     * the current, incomplete week.
     */
    private val decisions = listOf(
        decision("w1", "2026-02-04T10:00:00Z", 1000, 0),
        decision("w3", "2026-02-17T10:00:00Z", 300, 0),
        decision("w4", "2026-02-27T10:00:00Z", 700, 0),
        decision("now", "2026-03-03T10:00:00Z", 99_999, 0),
        decision("gone", "2026-02-10T10:00:00Z", 5_000, 0, deletedAt = at("2026-02-11T00:00:00Z")),
    )

    @Test
    fun `annual pace from the complete weeks since tracking began`() {
        // With no stored anchor, tracking starts at the Monday of the earliest decision's week, 2
        // February; the median of 500 times 52 gives the 26_000 below.
        val anchor = TrackingAnchor.resolve(null, decisions, at("2026-03-04T12:00:00Z"), utcMonday)
        assertEquals(at("2026-02-02T00:00:00Z"), anchor)
        // Weeks of 1000, 0, 300 and 700: a median of 500 a week.
        assertEquals(Money(26_000), PaceProjection.annualCents(decisions, anchor, at("2026-03-04T12:00:00Z"), utcMonday))
    }

    @Test
    fun `pace rules`() {
        val stored = at("2026-02-20T00:00:00Z")
        // A stored anchor is used as is; with no decisions at all the anchor is now.
        assertEquals(stored, TrackingAnchor.resolve(stored, decisions, at("2026-03-04T12:00:00Z"), utcMonday))
        val now = at("2026-03-04T12:00:00Z")
        assertEquals(now, TrackingAnchor.resolve(null, emptyList(), now, utcMonday))
        // Three complete weeks are not enough.
        assertNull(PaceProjection.annualCents(decisions, at("2026-02-02T00:00:00Z"), at("2026-02-25T12:00:00Z"), utcMonday))
        // A median week of zero gives no pace.
        assertNull(PaceProjection.annualCents(decisions.take(1), at("2026-02-02T00:00:00Z"), now, utcMonday))
    }

    /**
     * 1000 in each of the four complete weeks from 4 February on.
     */
    private val weekly = (0..3).map { GoalPaceAllocation(Money(1000), at("2026-02-04T10:00:00Z").plusSeconds(it * 7 * 86_400L)) }

    private fun forecast(
        target: Int,
        allocations: List<GoalPaceAllocation> = weekly,
        now: Instant = at("2026-03-04T12:00:00Z"),
    ) = GoalPace.timeToTarget(
        Goal.create(id = "g", name = "G", targetCents = Money(target), allocatedCents = Money(2000)),
        allocations,
        at("2026-02-02T00:00:00Z"),
        now,
        utcMonday,
    )

    @Test
    fun `goal time to target at the median weekly pace`() {
        // 7000 left at 1000 a week.
        assertEquals(GoalPace.Forecast(7, GoalPace.Unit.WEEKS), forecast(9_000))
    }

    @Test
    fun `goal pace switches to months at eight weeks and gives up past 24 months`() {
        // 8000 left is eight weeks, reported as 2 months; 104_000 left is 104 weeks, still 24
        // months; 105_000 left is past the limit.
        assertEquals(GoalPace.Forecast(2, GoalPace.Unit.MONTHS), forecast(10_000))
        assertEquals(GoalPace.Forecast(24, GoalPace.Unit.MONTHS), forecast(106_000))
        assertNull(forecast(107_000))
        // No forecast comes from a goal already met, from only three complete weeks, or from a
        // single allocation, whose weeks of 1000, 0, 0 and 0 have a median of zero.
        assertNull(forecast(2_000))
        assertNull(forecast(9_000, now = at("2026-02-25T12:00:00Z")))
        assertNull(forecast(9_000, allocations = weekly.take(1)))
    }
}
