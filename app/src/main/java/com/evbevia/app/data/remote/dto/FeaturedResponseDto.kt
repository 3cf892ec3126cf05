package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeaturedResponseDto(
    val items: List<ProductSummaryDto> = emptyList()
)
