package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderRequestDto(
    val currency: String
)
