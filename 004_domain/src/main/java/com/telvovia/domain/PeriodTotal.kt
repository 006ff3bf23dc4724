package com.telvovia.domain

/**
 * Diff and decision count for one period, with the same totals broken
 * down by category.
 */
data class PeriodTotal<Key>(
    val key: Key,
    val diffCents: Money,
    val decisionCount: Int,
    val byCategory: List<CategoryTotal>
)
