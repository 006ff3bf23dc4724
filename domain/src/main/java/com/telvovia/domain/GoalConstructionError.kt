package com.telvovia.domain

/**
 * Failures raised when a [Goal] is built with invalid values. The [code]
 * string identifies which invariant was broken.
 */
sealed class GoalConstructionError(val code: String) : Exception(code) {
    /**
     * Singletons, so the code string is the only detail a failure carries.
     */
    object AllocatedNegative : GoalConstructionError("allocatedNegative")
    object TargetNotPositive : GoalConstructionError("targetNotPositive")
}
