/*
 * Identifies a week by year, week number and first weekday, ordered by those fields in turn.
 */
package com.telvovia.domain

data class WeekKey(val year: Int, val week: Int, val firstWeekday: Int) : Comparable<WeekKey> {
    override fun compareTo(other: WeekKey): Int =
        compareValuesBy(this, other, WeekKey::year, WeekKey::week, WeekKey::firstWeekday)

    /**
     * Zero-pads year and week, e.g. year 7, week 3, firstWeekday 2 gives 0007-W03-2.
     */
    override fun toString(): String = "%04d-W%02d-%d".format(year, week, firstWeekday)
}
