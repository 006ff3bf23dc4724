package com.telvovia.domain

/**
 * One option in a decision comparison.
 */
data class DecisionOption(
    val role: DecisionOptionRole,
    val label: String? = null,
    val amountCents: Money,
)
