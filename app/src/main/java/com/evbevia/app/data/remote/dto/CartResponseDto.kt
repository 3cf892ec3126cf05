package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

/** items is the whole cart after the call; item is the line that add returns. */
@Serializable
data class CartResponseDto(
    val success: Boolean = false,
    val message: String? = null,
    val items: List<CheckoutItemDto> = emptyList(),
    val item: CheckoutItemDto? = null
)
