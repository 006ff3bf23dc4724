package com.telvovia.domain

/** The text colour drawn over a goal's photo, stored by its [rawValue]. */
enum class GoalPhotoTextColor(val rawValue: String) {
    LIGHT("light");

    companion object {
        /**
         * Returns null for an unrecognised string instead of throwing.
         */
        fun fromRawValue(rawValue: String): GoalPhotoTextColor? =
            entries.firstOrNull { it.rawValue == rawValue }
    }
}
