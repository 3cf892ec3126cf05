package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CartAddRequestDto(
    @SerialName("product_id") val productId: String,
    val quantity: Int
)
