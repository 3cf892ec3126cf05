/*
 * Branding values decoded from JSON; any missing key keeps these defaults.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MobileBrandingDto(
    val primary_color: String = "#008c69",
    val logo_url: String = ""
)
