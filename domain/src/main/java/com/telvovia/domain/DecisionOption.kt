package com.telvovia.domain

/** A considered or chosen option inside a decision. */
data class DecisionOption(
    val role: DecisionOptionRole,
    val label: String? = null,
    val amountCents: Money,
)
