/*
 * Describes one page of catalog product summaries decoded by kotlinx.serialization, with defaults
 * filling any absent fields.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CatalogResponseDto(
    val items: List<ProductSummaryDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val page_size: Int = 50,
    val has_more: Boolean = false,
)
