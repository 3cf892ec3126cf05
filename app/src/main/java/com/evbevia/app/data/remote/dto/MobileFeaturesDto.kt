package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Feature flags for mobile clients. All default to true. */
@Serializable
data class MobileFeaturesDto(
    val otp_registration: Boolean = true,
    val wallet: Boolean = true,
    val chat: Boolean = true,
    val ai_assistant: Boolean = true,
)
