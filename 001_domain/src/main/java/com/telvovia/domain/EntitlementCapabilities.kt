package com.telvovia.domain

/** Named capabilities gated by the entitlement state. */
data class EntitlementCapabilities(
    val allowsFullHistory: Boolean,
    val allowsCategories: Boolean,
    val allowsMultipleGoals: Boolean,
    val allowsWidgets: Boolean,
    val allowsWatchApp: Boolean,
    val allowsDesktopApps: Boolean,
    val allowsExport: Boolean,
    val allowsCrossDeviceSync: Boolean,
    val allowsRecurringDiffs: Boolean,
    val allowsRecapArchive: Boolean,
) {
    /**
     * Only two presets exist, all false or all true. The constructor has no defaults, so a new
     * capability field must be set in both.
     */
    companion object {
        /** Free tier — no capability. */
        val free = EntitlementCapabilities(
            allowsFullHistory = false,
            allowsCategories = false,
            allowsMultipleGoals = false,
            allowsWidgets = false,
            allowsWatchApp = false,
            allowsDesktopApps = false,
            allowsExport = false,
            allowsCrossDeviceSync = false,
            allowsRecurringDiffs = false,
            allowsRecapArchive = false,
        )

        /** Premium — every capability. */
        val premium = EntitlementCapabilities(
            allowsFullHistory = true,
            allowsCategories = true,
            allowsMultipleGoals = true,
            allowsWidgets = true,
            allowsWatchApp = true,
            allowsDesktopApps = true,
            allowsExport = true,
            allowsCrossDeviceSync = true,
            allowsRecurringDiffs = true,
            allowsRecapArchive = true,
        )
    }
}
