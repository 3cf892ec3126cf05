/*
 * Search reply holding product summaries; a missing results key gives an empty list.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponseDto(
    val results: List<ProductSummaryDto> = emptyList()
)
