package com.telvovia.domain

/** An intended purchase with a check-in time and an expiry. */
data class Plan(
    val id: String,
    val label: String,
    val plannedCents: Money,
    val checkInAtMillis: Long,
    val expiresAtMillis: Long,
    val answeredAtMillis: Long? = null,
    val decisionId: String? = null
)
