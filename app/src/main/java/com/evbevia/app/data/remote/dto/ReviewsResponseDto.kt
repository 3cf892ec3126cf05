package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

/** success false means the product has no reviews. */
@Serializable
data class ReviewsResponseDto(
    val success: Boolean = false,
    val reviews: List<ReviewDto> = emptyList()
)
