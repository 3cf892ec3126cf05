/*
 * Top-level mobile config decoded from JSON; every field has a default, so absent keys still
 * decode.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MobileConfigDto(
    val base_url: String = "",
    val site_name: String = "",
    val language: String = "fa",
    val pwa_version: String = "",
    val features: MobileFeaturesDto = MobileFeaturesDto(),
    val branding: MobileBrandingDto = MobileBrandingDto()
)
