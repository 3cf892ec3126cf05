package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CheckoutItemDto(
    val id: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val quantity: Int = 0,
    val image: String = ""
)
