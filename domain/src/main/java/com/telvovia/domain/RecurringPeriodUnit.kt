package com.telvovia.domain

/**
 * How often a recurring diff materialises.
 *
 * [rawValue] is the string form matched by [fromRawValue].
 */
enum class RecurringPeriodUnit(val rawValue: String) {
    WEEKLY("weekly"),
    MONTHLY("monthly"),
    ANNUAL("annual");

    companion object {
        /**
         * The match is exact and case-sensitive; an unknown string gives null.
         */
        fun fromRawValue(rawValue: String): RecurringPeriodUnit? = entries.firstOrNull { it.rawValue == rawValue }
    }
}
