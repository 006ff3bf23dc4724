package com.telvovia.domain

/**
 * What a pause is waiting *for*.
 *
 * A [SPEND] plan expires; a [THINKING] window does not end on its own and waits until it is
 * answered.
 */
enum class PlanKind {
    /**
     * Renaming an entry changes its wire form, and stored values would then read back as SPEND.
     */
    SPEND,
    THINKING;

    /** The wire form: the lowercase name. */
    val wireName: String get() = name.lowercase()

    companion object {
        /** Lenient: a value we don't recognise falls back to [SPEND]. */
        fun fromWire(value: String?): PlanKind =
            entries.firstOrNull { it.wireName == value } ?: SPEND
    }
}
