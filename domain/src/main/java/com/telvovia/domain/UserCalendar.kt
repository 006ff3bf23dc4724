package com.telvovia.domain

import java.time.ZoneId

/**
 * The user's calendar settings that decide which period a moment belongs to: the time zone that sets the
 * local day a timestamp falls on, and the first weekday a week is measured from (e.g. Monday in
 * en-GB, Sunday in en-US).
 */
data class UserCalendar(val zoneId: ZoneId, val firstWeekday: Weekday)
