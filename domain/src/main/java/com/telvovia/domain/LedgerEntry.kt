package com.telvovia.domain

import java.time.Instant

/**
 * One synced record with the stamp of its last change: when ([changedAt]) and by which device
 * ([changedBy]). The [id] travels with it, so a merge needs no id function.
 */
data class LedgerEntry<T>(
    val id: String,
    val record: T,
    val changedAt: Instant,
    val changedBy: String,
)
