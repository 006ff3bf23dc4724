package com.telvovia.domain

/** One time window's net total. */
data class PeriodTotal<Key> internal constructor(
    /** The period's key, e.g. a WeekKey or MonthKey. */
    val key: Key,
    /** Net diff for the period, in cents. */
    val diffCents: Money,
    /** Number of decisions contributing. */
    val decisionCount: Int,
    /** Per-category breakdown. */
    val byCategory: List<CategoryTotal>,
)
