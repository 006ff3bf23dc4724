package com.telvovia.domain

/** The reasons a [RecurringRule] cannot be built (the diff is expressed as two endpoints). */
sealed class RecurringRuleConstructionError(val code: String) : Exception(code) {
    /**
     * Each reason is a single object, so callers can match it by identity; code doubles as the
     * exception message.
     */
    object PreviousNotPositive : RecurringRuleConstructionError("previousNotPositive")
    object NewNegative : RecurringRuleConstructionError("newNegative")
    object NotADiff : RecurringRuleConstructionError("notADiff")
    object MaxPeriodsNotPositive : RecurringRuleConstructionError("maxPeriodsNotPositive")
}
