/*
 * Pairs each constant with a raw string and finds a constant by that string.
 */
package com.telvovia.domain

enum class ActualSource(val rawValue: String) {
    USER_ENTRY("userEntry"),
    RECURRING_RULE("recurringRule"),
    LINKED_TRANSACTION("linkedTransaction");

    companion object {
        /**
         * The match is exact and case-sensitive, and an unknown string gives null.
         */
        fun fromRawValue(rawValue: String): ActualSource? = entries.firstOrNull { it.rawValue == rawValue }
    }
}
