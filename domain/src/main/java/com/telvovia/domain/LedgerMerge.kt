package com.telvovia.domain

import java.time.Instant

/** Last-writer-wins bookkeeping for the [LedgerEntry] collections of a [SyncedLedger]. */
object LedgerMerge {
    /**
     * The entries for exactly [records], in their order. A record equal to the one its id already
     * holds keeps that entry and its old stamp; a new or changed record is stamped [at] by [by].
     */
    fun <T> restamp(
        entries: List<LedgerEntry<T>>,
        records: List<T>,
        idOf: (T) -> String,
        at: Instant,
        by: String,
    ): List<LedgerEntry<T>> {
        val current = entries.associateBy { it.id }
        return records.map { record ->
            val id = idOf(record)
            current[id]?.takeIf { it.record == record } ?: LedgerEntry(id, record, at, by)
        }
    }

    /**
     * Every id from either side once, sorted by id. Where both sides hold an id, the later stamp
     * wins; equal instants go to the greater device id, so the answer does not depend on which
     * side is local.
     */
    fun <T> merge(local: List<LedgerEntry<T>>, remote: List<LedgerEntry<T>>): List<LedgerEntry<T>> =
        (local + remote)
            .groupBy { it.id }
            .map { (_, versions) -> versions.maxWith(compareBy({ it.changedAt }, { it.changedBy })) }
            .sortedBy { it.id }
}
