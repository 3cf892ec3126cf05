package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CartUpdateRequestDto(
    val quantity: Int
)
