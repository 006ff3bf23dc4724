package com.telvovia.domain

object Aggregator {

    /**
     * Aggregates the differences of [decisions] into totals per period, ordered by key.
     * Each decision is keyed by [keyedBy]. Deleted decisions are excluded.
     */
    fun <Key : Comparable<Key>> totals(
        decisions: List<Decision>,
        keyedBy: (Decision) -> Key,
    ): List<PeriodTotal<Key>> {
        // The sorted map orders the output by the natural ordering of Key, and deleted decisions
        // never affect totals or counts.
        val groups: Map<Key, List<Decision>> =
            decisions.asSequence()
                .filter { it.deletedAt == null }
                .groupBy(keyedBy)
                .toSortedMap()

        return groups.map { (key, group) ->
            PeriodTotal(
                key = key,
                totalCents = Money.sum(group.map { it.diffCents }),
                count = group.size,
                byCategory = categoryTotals(group),
            )
        }
    }

    /**
     * Categories are sorted by key, with a null category key last.
     */
    private fun categoryTotals(decisions: List<Decision>): List<CategoryTotal> =
        decisions.groupBy { it.categoryKey }
            .map { (key, group) ->
                CategoryTotal(categoryKey = key, totalCents = Money.sum(group.map { it.diffCents }))
            }
            .sortedWith(compareBy(nullsLast()) { it.categoryKey })
}
