/*
 * Helpers that build test values: instants from ISO-8601 text, day keys, and decisions on a fixed
 * UTC calendar whose weeks start Monday, with both value sources preset.
 */
package com.telvovia.domain

import java.time.Instant
import java.time.ZoneId

/** A fixed calendar: UTC, weeks from Monday. */
val utcMonday = UserCalendar(ZoneId.of("UTC"), Weekday.MONDAY)

/**
 * Instant.parse needs ISO-8601 text with an offset such as "2026-03-01T10:00:00Z" and throws
 * DateTimeParseException on anything else.
 */
fun at(text: String): Instant = Instant.parse(text)

/**
 * DayKey returns null for text it rejects, so the !! makes a bad test input fail at once instead
 * of later.
 */
fun day(text: String): DayKey = DayKey(text)!!

/**
 * Callers give only id, time and the two amounts in cents; the sources are always PRIOR_RECURRING
 * and USER_ENTRY.
 */
fun decision(
    id: String,
    occurredAt: String,
    baseline: Int,
    actual: Int,
    categoryKey: String? = null,
    calendar: UserCalendar = utcMonday,
    deletedAt: Instant? = null,
    options: List<DecisionOption> = emptyList(),
): Decision = Decision.create(
    id = id,
    occurredAt = at(occurredAt),
    calendar = calendar,
    categoryKey = categoryKey,
    baselineCents = Money(baseline),
    actualCents = Money(actual),
    baselineSource = BaselineSource.PRIOR_RECURRING,
    actualSource = ActualSource.USER_ENTRY,
    options = options,
    deletedAt = deletedAt,
)
