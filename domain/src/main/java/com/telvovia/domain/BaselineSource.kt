package com.telvovia.domain

/** Where a decision's baseline came from. */
enum class BaselineSource(val rawValue: String) {
    PRIOR_RECURRING("priorRecurring");

    companion object {
        /**
         * Returns null for unknown strings; matching is exact and case-sensitive.
         */
        fun fromRawValue(rawValue: String): BaselineSource? = entries.firstOrNull { it.rawValue == rawValue }
    }
}
