@file:JvmName("GoalPaceKt")

package com.telvovia.domain

/**
 * Whole quotient rounded up. Requires a positive [denominator] and a non-negative [numerator].
 */
internal fun ceilDiv(numerator: Long, denominator: Long): Long {
    require(denominator > 0) { "ceilDiv requires a positive denominator" }
    require(numerator >= 0) { "ceilDiv requires a non-negative numerator" }
    // Example: (7 + 1) / 2 = 4, (6 + 1) / 2 = 3, and a zero numerator gives zero.
    return (numerator + (denominator - 1)) / denominator
}
