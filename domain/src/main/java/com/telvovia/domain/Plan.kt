package com.telvovia.domain

/** A plan to be answered about [label] at [checkInAtMillis]. */
data class Plan(
    val id: String,
    val label: String,
    /** What the user guesses this would have cost. */
    val plannedCents: Money,
    val checkInAtMillis: Long,
    /** When a spend plan stops waiting. */
    val expiresAtMillis: Long,
    /** null while waiting. */
    val answeredAtMillis: Long? = null,
    /** The decision this plan logged once answered. */
    val decisionId: String? = null,
    val kind: PlanKind = PlanKind.SPEND,
)
