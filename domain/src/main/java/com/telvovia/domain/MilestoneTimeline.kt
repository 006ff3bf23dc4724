package com.telvovia.domain

import java.time.Instant

/**
 * The whole-ledger milestone answer: which milestones the active ledger has reached, and the next
 * threshold it is climbing toward — the Money threshold and the Decision-count threshold independently,
 * so the two unit types stay unit-typed. Money is the summed decision diffs, with no over-spend floor.
 *
 * Re-derived from the active ledger on every call, so a deletion walks back both the lifetime total
 * *and* the milestones it crossed.
 */
object MilestoneTimeline {
    data class Entry(
        val milestone: Milestone,
        /** `occurred_at` of the decision whose saving first landed the ledger on the threshold. */
        val occurredAt: Instant,
    )

    /** One path's next climb target, in both unit vocabularies. */
    data class Progress(
        val kind: MilestoneKind,
        val threshold: MilestoneAchievement,
        val current: MilestoneAchievement,
    )

    /**
     * `reached` is in crossing order, Money before Decisions on one decision that lands two
     * thresholds. The Money ladder is scaled by [minorUnitDigits] and [currencyCode].
     */
    fun evaluate(
        decisions: List<Decision>,
        minorUnitDigits: Int = 2,
        currencyCode: String? = null,
    ): Result {
        val moneyThresholds = scaledMoneyThresholds(minorUnitDigits, currencyCode)
        val countThresholds = MilestoneEvaluator.decisionCountThresholds
        /**
         * Soft-deleted decisions drop out here, so a deletion re-derives everything. The id
         * tie-break fixes the order of decisions sharing an instant, which decides which of them
         * lands a threshold.
         */
        val active = decisions.filter { it.deletedAt == null }.sortedWith(compareBy({ it.occurredAt }, { it.id }))

        val reached = mutableListOf<Entry>()
        var runningTotal = Money.zero
        var runningCount = 0
        for (decision in active) {
            // These snapshots are taken before adding, because a crossing is detected by comparing
            // the before and after values.
            val totalBefore = runningTotal
            val countBefore = runningCount
            runningTotal += decision.diffCents
            runningCount += 1

            // Money runs before count, which gives the Money-first order on a shared decision.
            // Diffs can be negative and the total has no floor, so dipping below a threshold and
            // climbing back reports it again.
            for (step in moneyThresholds) {
                // Strict < / >=: reported only on the decision that crosses the threshold upward.
                if (totalBefore < step.threshold && runningTotal >= step.threshold) {
                    // The entry carries the running total, which can exceed the threshold. One
                    // large diff crossing several thresholds adds one entry each.
                    reached += Entry(
                        Milestone(step.kind, MilestoneAchievement.Kept(runningTotal)),
                        decision.occurredAt,
                    )
                }
            }
            for (step in countThresholds) {
                if (countBefore < step.count && runningCount >= step.count) {
                    reached += Entry(
                        Milestone(step.kind, MilestoneAchievement.Decisions(runningCount)),
                        decision.occurredAt,
                    )
                }
            }
        }

        /**
         * This is checked in list order against the final total. After a drop, it can be a
         * threshold already in reached.
         */
        val nextMoney = moneyThresholds.firstOrNull { runningTotal < it.threshold }?.let { step ->
            Progress(
                kind = step.kind,
                threshold = MilestoneAchievement.Kept(step.threshold),
                current = MilestoneAchievement.Kept(runningTotal),
            )
        }
        val nextCount = countThresholds.firstOrNull { runningCount < it.count }?.let { step ->
            Progress(
                kind = step.kind,
                threshold = MilestoneAchievement.Decisions(step.count),
                current = MilestoneAchievement.Decisions(runningCount),
            )
        }
        return Result(reached, nextMoney, nextCount)
    }

    data class Result(
        val reached: List<Entry>,
        /** The first Money threshold above the running total; null once every one is reached. */
        val nextMoney: Progress?,
        /** The first count threshold above the running count; null once every one is reached. */
        val nextCount: Progress?,
    )

    /**
     * The bundled thresholds in ledger minor units: each major anchor scaled by the ledger's
     * decimal scheme (10^[minorUnitDigits]) and by the currency's [CurrencyMagnitude] scale.
     */
    internal fun scaledMoneyThresholds(
        minorUnitDigits: Int,
        currencyCode: String? = null,
    ): List<MilestoneEvaluator.MoneyThreshold> {
        /**
         * Example: minorUnitDigits 2 gives 100, so with a major scale of 1 a major anchor of 50
         * becomes 5000 minor units.
         */
        val magnitude = pow10(minorUnitDigits) * CurrencyMagnitude.majorScale(currencyCode)
        return MilestoneEvaluator.moneyMajorAmounts.map {
            MilestoneEvaluator.MoneyThreshold(Money(it.major * magnitude), it.kind)
        }
    }
}

/** 10 to the power of [digits]; negative digits count as zero. */
internal fun pow10(digits: Int): Int {
    var result = 1
    // Example: pow10(3) is 1000 and pow10(-1) is 1.
    repeat(maxOf(0, digits)) { result *= 10 }
    return result
}
