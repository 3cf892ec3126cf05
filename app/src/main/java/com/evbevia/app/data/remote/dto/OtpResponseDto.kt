package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

/** The generic status reply of several POSTs. */
@Serializable
data class OtpResponseDto(
    val success: Boolean = false,
    val message: String? = null
)
