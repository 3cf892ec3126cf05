/*
 * Describes the JSON body of a device fingerprint request: a required fingerprint string plus
 * device, app, locale, screen, network, memory, storage and permission details, which
 * kotlinx.serialization writes under the snake_case key that @SerialName gives, or under the
 * property's own name where none is given.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only fingerprint has no default, so callers can set just the fields they know; the rest fall
 * back to empty strings, zero sizes, an empty permission map and the platform "android".
 */
@Serializable
data class DeviceFpRequestDto(
    val fingerprint:           String,
    @SerialName("user_agent")          val userAgent:          String = "",
    val platform:              String = "android",
    @SerialName("device_model")        val deviceModel:        String = "",
    @SerialName("device_manufacturer") val deviceManufacturer: String = "",
    @SerialName("os_version")          val osVersion:          String = "",
    @SerialName("app_version")         val appVersion:         String = "",
    @SerialName("app_language")        val appLanguage:        String = "",
    @SerialName("install_id")          val installId:          String = "",
    @SerialName("device_locale")       val deviceLocale:       String = "",
    val timezone:              String = "",
    @SerialName("screen_width")        val screenWidth:        Int    = 0,
    @SerialName("screen_height")       val screenHeight:       Int    = 0,
    @SerialName("screen_density")      val screenDensity:      String = "",
    @SerialName("network_type")        val networkType:        String = "",
    val abi:                   String = "",
    @SerialName("total_ram_mb")        val totalRamMb:         Int    = 0,
    @SerialName("total_storage_mb")    val totalStorageMb:     Int    = 0,
    /** Permission name → granted (true/false). */
    val permissions:           Map<String, Boolean> = emptyMap()
)
