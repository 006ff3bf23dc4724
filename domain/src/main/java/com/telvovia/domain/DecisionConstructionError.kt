package com.telvovia.domain

/**
 * Construction failures. Each case carries a stable `code`. Codes:
 *
 * - `baselineNotPositive` — baseline must be > 0
 * - `actualNegative` — actual cannot be negative
 * - `notADiff` — actual must be less than baseline
 * - `swappedOptionsInconsistent` — a swapped purchase's options don't match the baseline/actual prices
 */
sealed class DecisionConstructionError(val code: String) : Exception(code) {
    /**
     * Each case is a single shared instance, so its stack trace is filled once at first use and
     * does not show later throw sites.
     */
    object BaselineNotPositive : DecisionConstructionError("baselineNotPositive")
    object ActualNegative : DecisionConstructionError("actualNegative")
    object NotADiff : DecisionConstructionError("notADiff")
    object SwappedOptionsInconsistent : DecisionConstructionError("swappedOptionsInconsistent")
}
