package com.telvovia.domain

/** A goal's lifecycle status, stored by its [rawValue]. */
enum class GoalStatus(val rawValue: String) {
    ACTIVE("active"),
    ACHIEVED("achieved"),
    ARCHIVED("archived");

    companion object {
        /**
         * Returns null for an unrecognised string instead of throwing.
         */
        fun fromRawValue(rawValue: String): GoalStatus? =
            entries.firstOrNull { it.rawValue == rawValue }
    }
}
