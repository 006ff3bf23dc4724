/*
 * Models one spending decision as an immutable record whose constructor is private. Instances
 * therefore come only from the two companion factories. The @ConsistentCopyVisibility annotation
 * also makes the generated copy private, so copy cannot get around those factories. `create`
 * validates the baseline and actual amounts, computes their difference, checks swapped-purchase
 * options and derives the period keys and kind. `restore` accepts every field, derived ones
 * included, exactly as given and checks nothing.
 */
package com.telvovia.domain

import java.time.Instant

/**
 * A recorded decision: the baseline spend vs what you decided to spend.
 *
 * `actualCents` is the *decided* amount — what you'll spend. It is 0 for a full skip and must stay
 * below the baseline, so the difference is always positive.
 */
@ConsistentCopyVisibility
data class Decision private constructor(
    val id: String,
    val occurredAt: Instant,
    val dayKey: DayKey,
    val weekKey: WeekKey,
    val monthKey: MonthKey,
    val kind: DecisionKind,
    val label: String?,
    val categoryKey: String?,
    val baselineCents: Money,
    val actualCents: Money,
    val diffCents: Money,
    val baselineSource: BaselineSource,
    val actualSource: ActualSource,
    val confidence: Confidence?,
    val note: String?,
    val options: List<DecisionOption>,
    val recurringRuleId: String?,
    val deletedAt: Instant?,
) {
    /**
     * The checks in `create` run in a fixed order, so an input that breaks several rules reports
     * only the first one hit; a zero baseline with a negative actual throws BaselineNotPositive.
     */
    companion object {

        /** Throwing initializer: the valid path. */
        fun create(
            id: String,
            occurredAt: Instant = Instant.now(),
            calendar: UserCalendar,
            label: String? = null,
            categoryKey: String? = null,
            baselineCents: Money,
            actualCents: Money,
            baselineSource: BaselineSource,
            actualSource: ActualSource,
            confidence: Confidence? = null,
            note: String? = null,
            options: List<DecisionOption> = emptyList(),
            recurringRuleId: String? = null,
            deletedAt: Instant? = null,
        ): Decision {
            if (baselineCents <= Money.zero) throw DecisionConstructionError.BaselineNotPositive
            // An actual of zero passes here, which is how a full skip is recorded.
            if (actualCents < Money.zero) throw DecisionConstructionError.ActualNegative
            val diffCents = baselineCents - actualCents
            // With a baseline of 500, an actual of 500 gives a difference of 0 and an actual of
            // 700 gives -200, so both throw NotADiff. An actual of 200 gives 300 and continues.
            if (diffCents <= Money.zero) throw DecisionConstructionError.NotADiff
            // A swapped purchase's options must be consistent with the prices that defined it.
            val considered = options.firstOrNull { it.role == DecisionOptionRole.CONSIDERED }
            // Only the first option with each role is examined, and any later options with the
            // same role are not compared.
            val chosen = options.firstOrNull { it.role == DecisionOptionRole.CHOSEN }
            // The price check runs only when both roles are present; with one or neither, the
            // options are accepted unchecked.
            if (considered != null && chosen != null) {
                // With a baseline of 500 and an actual of 200, a considered option of 500 plus a
                // chosen option of 200 passes, while a chosen option of 250 throws.
                if (considered.amountCents != baselineCents || chosen.amountCents != actualCents) {
                    throw DecisionConstructionError.SwappedOptionsInconsistent
                }
            }
            // The day, week and month keys all come from occurredAt read through the supplied
            // calendar, so the same instant can fall under different keys for different calendars.
            // The kind is derived from the actual amount, the options and the recurring rule id.
            return Decision(
                id = id,
                occurredAt = occurredAt,
                dayKey = PeriodKeys.dayKey(occurredAt, calendar),
                weekKey = PeriodKeys.weekKey(occurredAt, calendar),
                monthKey = PeriodKeys.monthKey(occurredAt, calendar),
                kind = DecisionKind.derive(actualCents, options, recurringRuleId),
                label = label,
                categoryKey = categoryKey,
                baselineCents = baselineCents,
                actualCents = actualCents,
                diffCents = diffCents,
                baselineSource = baselineSource,
                actualSource = actualSource,
                confidence = confidence,
                note = note,
                options = options,
                recurringRuleId = recurringRuleId,
                deletedAt = deletedAt,
            )
        }

        // ------------------------------------------------------------------
        // Restore path: rebuild a decision from stored values without re-running the
        // invariants of `create`. The stored keys/kind are taken as-is; only field
        // assignment happens here.
        // ------------------------------------------------------------------
        fun restore(
            id: String,
            occurredAt: Instant,
            dayKey: DayKey,
            weekKey: WeekKey,
            monthKey: MonthKey,
            kind: DecisionKind,
            label: String? = null,
            categoryKey: String? = null,
            baselineCents: Money,
            actualCents: Money,
            diffCents: Money,
            baselineSource: BaselineSource,
            actualSource: ActualSource,
            confidence: Confidence? = null,
            note: String? = null,
            options: List<DecisionOption> = emptyList(),
            recurringRuleId: String? = null,
            deletedAt: Instant? = null,
        ): Decision = Decision(
            id = id,
            occurredAt = occurredAt,
            dayKey = dayKey,
            weekKey = weekKey,
            monthKey = monthKey,
            kind = kind,
            label = label,
            categoryKey = categoryKey,
            baselineCents = baselineCents,
            actualCents = actualCents,
            diffCents = diffCents,
            baselineSource = baselineSource,
            actualSource = actualSource,
            confidence = confidence,
            note = note,
            options = options,
            recurringRuleId = recurringRuleId,
            deletedAt = deletedAt,
        )
    }
}
