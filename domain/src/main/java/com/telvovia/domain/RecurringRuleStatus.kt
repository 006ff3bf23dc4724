package com.telvovia.domain

/**
 * Whether a recurring rule is currently posting runs ([ACTIVE]) or has [ENDED].
 *
 * [rawValue] is the stable string form of each status.
 */
enum class RecurringRuleStatus(val rawValue: String) {
    ACTIVE("active"),
    ENDED("ended"),
    ;

    /**
     * Lookup is an exact, case-sensitive match on rawValue, so "Active" or " active" also yields
     * null.
     */
    companion object {
        /** The status for a raw string, or `null` if it is not one of the two known values. */
        fun fromRawValue(rawValue: String): RecurringRuleStatus? = entries.firstOrNull { it.rawValue == rawValue }
    }
}
