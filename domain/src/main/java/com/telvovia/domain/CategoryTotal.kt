package com.telvovia.domain

/** Per‑period, per‑category sum. `categoryKey == null` groups uncategorized Decisions. */
data class CategoryTotal(
    val categoryKey: String?,
    val diffCents: Money,
)
