package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Offline product catalog. */
@Serializable
data class OfflineCatalogResponseDto(
    val version: String = "",
    val lang: String = "fa",
    val count: Int = 0,
    val items: List<ProductSummaryDto> = emptyList(),
    @SerialName("synced_at") val syncedAt: String = "",
)
