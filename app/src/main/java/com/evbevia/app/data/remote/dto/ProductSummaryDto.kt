/*
 * Decodes a product summary from JSON with kotlinx.serialization; every field has a default, so a
 * missing key becomes an empty string, zero, or true.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName annotations map snake_case JSON keys to these properties; inStock defaults to
 * true regardless of stockQuantity defaulting to zero.
 */
@Serializable
data class ProductSummaryDto(
    val id: String = "",
    val name: String = "",
    @SerialName("name_en") val nameEn: String = "",
    @SerialName("name_fa") val nameFa: String = "",
    val price: Double = 0.0,
    val image: String = "",
    val group: String = "",
    val score: Double = 0.0,
    @SerialName("stock_quantity") val stockQuantity: Int = 0,
    @SerialName("in_stock") val inStock: Boolean = true,
    @SerialName("expiry_date") val expiryDate: String = "",
)
