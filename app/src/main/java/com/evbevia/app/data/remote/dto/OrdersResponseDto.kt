package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OrdersResponseDto(
    val orders: List<OrderDto> = emptyList()
)
