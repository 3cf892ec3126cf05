package com.evbevia.app.domain.model

import kotlinx.serialization.Serializable

/**
 * The shop's configuration for the app; siteName comes first, so AppConfig(name) is a config with
 * only a site name. Serializable, so it can be cached in the preferences.
 */
@Serializable
data class AppConfig(
    val siteName: String = "",
    val primaryColor: String = "#008c69",
    val logoUrl: String = "",
    val otpRegistration: Boolean = true,
    val wallet: Boolean = true,
    val chat: Boolean = true,
    val maintenanceMode: Boolean = false
)
