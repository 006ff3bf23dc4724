package com.telvovia.domain

/**
 * Pure milestone logic: given boundary values at two points in time, which
 * milestones were crossed in between? Boundary-value driven, so a value that
 * drops back below a threshold and later re-crosses it fires that milestone
 * again.
 *
 * Bounded by construction: only 3 money thresholds + 4 decision-count
 * thresholds ever exist, regardless of how many decisions are logged.
 */
object MilestoneEvaluator {

    data class MoneyThreshold(val threshold: Money, val kind: MilestoneKind)
    data class CountThreshold(val count: Int, val kind: MilestoneKind)

    /**
     * The money thresholds, exposed as whole-unit amounts alongside their kind.
     */
    data class MoneyMajorAmount(val major: Int, val kind: MilestoneKind)

    /**
     * Must stay in ascending order, because nextMoneyMilestone takes the first threshold still
     * above the total.
     */
    val moneyMajorAmounts: List<MoneyMajorAmount> = listOf(
        MoneyMajorAmount(major = 100, kind = MilestoneKind.KEPT_100),
        MoneyMajorAmount(major = 500, kind = MilestoneKind.KEPT_500),
        MoneyMajorAmount(major = 1000, kind = MilestoneKind.KEPT_1000),
    )

    /**
     * Whole units become cents by multiplying by 100, so 100 becomes Money(10000) and 1000 becomes
     * Money(100000).
     */
    private val moneyThresholds: List<MoneyThreshold> =
        moneyMajorAmounts.map { MoneyThreshold(threshold = Money(it.major * 100L), kind = it.kind) }

    /**
     * Must stay in ascending order for nextDecisionCountMilestone's first-unreached lookup.
     */
    val decisionCountThresholds: List<CountThreshold> = listOf(
        CountThreshold(count = 10, kind = MilestoneKind.TEN_DECISIONS),
        CountThreshold(count = 25, kind = MilestoneKind.TWENTY_FIVE_DECISIONS),
        CountThreshold(count = 50, kind = MilestoneKind.FIFTY_DECISIONS),
        CountThreshold(count = 100, kind = MilestoneKind.ONE_HUNDRED_DECISIONS),
    )

    /**
     * Returns the milestones crossed going from the previous aggregates to the
     * current ones. Each returned milestone carries the measured value it was
     * reached at — see [Milestone].
     */
    fun newlyReached(
        previousTotalDiffCents: Money,
        currentTotalDiffCents: Money,
        previousDecisionCount: Int,
        currentDecisionCount: Int,
    ): List<Milestone> {
        // Stays empty when nothing is crossed. Money milestones come before count milestones, each
        // in ascending order.
        val reached = mutableListOf<Milestone>()

        for ((threshold, kind) in moneyThresholds) {
            val wasBelow = previousTotalDiffCents < threshold
            val isAtOrAbove = currentTotalDiffCents >= threshold
            // One call can cross several thresholds. Going from 90 to 600 whole units fires both
            // KEPT_100 and KEPT_500, and each carries the same current total. A falling total
            // fires nothing here.
            if (wasBelow && isAtOrAbove) {
                reached.add(
                    Milestone(
                        kind = kind,
                        achievement = MilestoneAchievement.Kept(currentTotalDiffCents),
                    ),
                )
            }
        }

        for ((count, kind) in decisionCountThresholds) {
            val wasBelow = previousDecisionCount < count
            val isAtOrAbove = currentDecisionCount >= count
            // Requiring the previous count to be below the threshold stops a milestone from
            // repeating on later calls. Going from 9 to 10 fires TEN_DECISIONS once, and going
            // from 10 to 11 fires nothing.
            if (wasBelow && isAtOrAbove) {
                reached.add(
                    Milestone(
                        kind = kind,
                        achievement = MilestoneAchievement.Decisions(currentDecisionCount),
                    ),
                )
            }
        }

        return reached
    }

    /**
     * The next not-yet-reached money milestone above [currentTotalDiffCents],
     * or null once all three are reached. Since the money thresholds are in
     * ascending order, the first still-unreached threshold is the nearest one.
     */
    fun nextMoneyMilestone(currentTotalDiffCents: Money): MilestoneKind? =
        moneyThresholds.firstOrNull { currentTotalDiffCents < it.threshold }?.kind

    /**
     * The next not-yet-reached decision-count milestone above
     * [currentDecisionCount], or null once all four are reached. Same shape and
     * nearest-still-unreached rule as [nextMoneyMilestone].
     */
    fun nextDecisionCountMilestone(currentDecisionCount: Int): MilestoneKind? =
        decisionCountThresholds.firstOrNull { currentDecisionCount < it.count }?.kind
}
