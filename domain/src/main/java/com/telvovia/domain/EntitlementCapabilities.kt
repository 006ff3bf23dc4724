/*
 * Holds one on/off flag for each gated feature and offers two fixed presets: free has every flag
 * false and premium has every flag true. Because it is a data class, two instances are equal when
 * all thirteen flags match, so code can compare any set of flags directly against a preset.
 */
package com.telvovia.domain

/** Free/Premium capability map. */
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
    val allowsAppLock: Boolean,
    val allowsMultipleThinkingItems: Boolean,
    val allowsMenuBarIconChoice: Boolean,
) {
    /**
     * Both presets are built once, when the class is first used, and the same instances are shared
     * afterwards.
     */
    companion object {
        /**
         * All thirteen flags are false.
         */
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
            allowsAppLock = false,
            allowsMultipleThinkingItems = false,
            allowsMenuBarIconChoice = false,
        )

        /**
         * All thirteen flags are true, the exact opposite of free.
         */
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
            allowsAppLock = true,
            allowsMultipleThinkingItems = true,
            allowsMenuBarIconChoice = true,
        )
    }
}
