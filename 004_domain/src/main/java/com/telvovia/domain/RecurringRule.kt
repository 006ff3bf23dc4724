package com.telvovia.domain

/**
 * A recurring rule; instances are built through [create], which validates
 * the amounts and the period count.
 */
data class RecurringRule internal constructor(
    val id: String,
    val label: String?,
    val categoryKey: String?,
    val previousCents: Money,
    val newCents: Money,
    /** previousCents - newCents; [create] ensures it is > 0. */
    val diffCents: Money,
    val periodUnit: RecurringPeriodUnit,
    val startsOn: DayKey,
    val maxPeriods: Int,
    val status: RecurringRuleStatus,
    val lastMaterialisedKey: DayKey?
) {
    /**
     * The copy keeps the amounts that create validated, so diffCents stays positive; only the
     * status and the last key change.
     */
    internal fun withMaterialisation(
        status: RecurringRuleStatus,
        lastMaterialisedKey: DayKey?
    ): RecurringRule = copy(status = status, lastMaterialisedKey = lastMaterialisedKey)

    companion object {
        // The checks run in order and throw the first failing RecurringRuleConstructionError, so a
        // negative newCents reports NewNegative rather than NotADiff.
        fun create(
            id: String,
            label: String? = null,
            categoryKey: String? = null,
            previousCents: Money,
            newCents: Money,
            periodUnit: RecurringPeriodUnit,
            startsOn: DayKey,
            maxPeriods: Int = 12,
            status: RecurringRuleStatus = RecurringRuleStatus.ACTIVE,
            lastMaterialisedKey: DayKey? = null
        ): RecurringRule {
            if (previousCents <= Money.zero) throw RecurringRuleConstructionError.PreviousNotPositive
            if (newCents < Money.zero) throw RecurringRuleConstructionError.NewNegative
            val diff = previousCents - newCents
            // A newCents at or above previousCents is no saving. For example, previous 1200 and
            // new 900 give a diff of 300.
            if (diff <= Money.zero) throw RecurringRuleConstructionError.NotADiff
            if (maxPeriods <= 0) throw RecurringRuleConstructionError.MaxPeriodsNotPositive
            return RecurringRule(
                id = id,
                label = label,
                categoryKey = categoryKey,
                previousCents = previousCents,
                newCents = newCents,
                diffCents = diff,
                periodUnit = periodUnit,
                startsOn = startsOn,
                maxPeriods = maxPeriods,
                status = status,
                lastMaterialisedKey = lastMaterialisedKey
            )
        }
    }
}
