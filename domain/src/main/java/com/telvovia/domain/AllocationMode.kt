/*
 * Two modes, each paired with a raw string; fromRawValue gives null for any other string.
 */
package com.telvovia.domain

enum class AllocationMode(val rawValue: String) {
    VIRTUAL("virtual"),
    BANKED("banked");

    companion object {
        fun fromRawValue(rawValue: String): AllocationMode? = entries.firstOrNull { it.rawValue == rawValue }
    }
}
