package com.evbevia.app.util

/** Permissions granted on a system settings page rather than through a runtime request. */
enum class SpecialPermission {
    /** The app's notification settings (the cart reminder's channel). */
    NOTIFICATION_SETTINGS,
    /** Exemption from battery optimisation, so background work is not deferred. */
    BATTERY_OPTIMIZATION,
}
