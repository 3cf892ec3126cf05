package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PaymentConfirmResponseDto(
    val success: Boolean = false,
    val message: String? = null
)
