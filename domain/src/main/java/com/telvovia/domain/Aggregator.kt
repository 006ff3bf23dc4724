/*
 * Sums the diffCents of decisions that are not deleted into one total per key, in ascending key
 * order, each with a decision count and a per-category breakdown. totals filters and groups the
 * decisions, then passes each group to categoryTotals.
 */
package com.telvovia.domain

/**
 * Pure aggregation of Decision.diffCents by period and by category.
 * Deleted Decisions are skipped.
 */
object Aggregator {
    /**
     * Each decision's key comes from keyedBy, and toSortedMap orders the keys by Key's compareTo.
     * Empty input, or input where every decision is deleted, gives an empty list. For example, two
     * live decisions with key K and diffs 100 and -30 give one PeriodTotal of 70 cents with a
     * count of 2.
     */
    fun <Key : Comparable<Key>> totals(
        decisions: List<Decision>,
        keyedBy: (Decision) -> Key,
    ): List<PeriodTotal<Key>> =
        decisions
            .asSequence()
            .filter { it.deletedAt == null }
            .groupBy(keyedBy)
            .toSortedMap()
            .map { (key, group) ->
                PeriodTotal(
                    key = key,
                    diffCents = Money.sum(group.map { it.diffCents }),
                    decisionCount = group.size,
                    byCategory = categoryTotals(group),
                )
            }

    // categoryKey null sorts last; among non-null keys, ascending.
    internal fun categoryTotals(decisions: List<Decision>): List<CategoryTotal> =
        decisions
            .groupBy { it.categoryKey }
            .map { (key, group) ->
                CategoryTotal(categoryKey = key, diffCents = Money.sum(group.map { it.diffCents }))
            }
            .sortedWith(compareBy(nullsLast()) { it.categoryKey })
}
