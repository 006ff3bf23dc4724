package com.telvovia.domain

/**
 * Evaluates milestone thresholds from plain lifetime counters. This only
 * reports what *newly* crossed when a counter moved `previous -> current`.
 */
object MilestoneEvaluator {
    private data class MoneyThreshold(val threshold: Money, val kind: MilestoneKind)
    private data class CountThreshold(val count: Int, val kind: MilestoneKind)

    /**
     * Amounts are cents (10_000 pairs with KEPT_100). Keep the list ascending: nextMoneyMilestone
     * takes the first threshold above the total.
     */
    private val moneyThresholds = listOf(
        MoneyThreshold(Money(10_000), MilestoneKind.KEPT_100),
        MoneyThreshold(Money(50_000), MilestoneKind.KEPT_500),
        MoneyThreshold(Money(100_000), MilestoneKind.KEPT_1000),
    )

    /**
     * Must stay ascending for nextDecisionCountMilestone.
     */
    private val decisionCountThresholds = listOf(
        CountThreshold(10, MilestoneKind.TEN_DECISIONS),
        CountThreshold(25, MilestoneKind.TWENTY_FIVE_DECISIONS),
        CountThreshold(50, MilestoneKind.FIFTY_DECISIONS),
        CountThreshold(100, MilestoneKind.ONE_HUNDRED_DECISIONS),
    )

    /**
     * Every milestone whose threshold was crossed as the lifetime counters moved
     * `previous -> current`, in threshold order (money thresholds first, then
     * decision-count thresholds): a threshold counts as reached only when
     * `previous < threshold <= current` — crossing it, not merely being past it.
     */
    fun newlyReached(
        previousTotalDiffCents: Money,
        currentTotalDiffCents: Money,
        previousDecisionCount: Int,
        currentDecisionCount: Int,
    ): List<Milestone> {
        /**
         * An unchanged or falling counter never passes both checks, so it emits nothing.
         */
        val emitted = mutableListOf<Milestone>()
        for (m in moneyThresholds) {
            // Strict on previous and inclusive on current, so landing exactly on a threshold
            // counts. A counter already at or past it does not emit it again.
            if (previousTotalDiffCents < m.threshold &&
                currentTotalDiffCents >= m.threshold
            ) {
                // One jump can cross several thresholds: 0 to 60_000 emits KEPT_100 and KEPT_500,
                // both with achievement 60_000.
                emitted.add(Milestone(m.kind, MilestoneAchievement.Kept(currentTotalDiffCents)))
            }
        }
        for (c in decisionCountThresholds) {
            if (previousDecisionCount < c.count &&
                currentDecisionCount >= c.count
            ) {
                emitted.add(Milestone(c.kind, MilestoneAchievement.Decisions(currentDecisionCount)))
            }
        }
        return emitted
    }

    /** The next money milestone ahead of the Kept total, or `null` once past all of them. */
    fun nextMoneyMilestone(currentTotalDiffCents: Money): MilestoneKind? =
        moneyThresholds.firstOrNull { currentTotalDiffCents < it.threshold }?.kind

    /** The next decision-count milestone ahead of the count, or `null` once past all of them. */
    fun nextDecisionCountMilestone(currentDecisionCount: Int): MilestoneKind? =
        decisionCountThresholds.firstOrNull { currentDecisionCount < it.count }?.kind
}
