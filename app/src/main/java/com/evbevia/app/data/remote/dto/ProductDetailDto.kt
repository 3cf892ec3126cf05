/*
 * Describes the JSON shape of one product's detail payload for kotlinx.serialization, mapping
 * snake_case keys onto Kotlin properties and nesting lists of summary and category DTOs.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so a missing key decodes to an empty string, zero, false, an empty
 * list or an empty JsonObject. The exception is inStock, which defaults to true even while
 * stockQuantity defaults to 0. Metadata stays an untyped JsonObject.
 */
@Serializable
data class ProductDetailDto(
    val id: String = "",
    val name: String = "",
    @SerialName("name_en") val nameEn: String = "",
    @SerialName("name_fa") val nameFa: String = "",
    @SerialName("name_tr") val nameTr: String = "",
    @SerialName("name_ar") val nameAr: String = "",
    val description: String = "",
    @SerialName("description_en") val descriptionEn: String = "",
    @SerialName("description_fa") val descriptionFa: String = "",
    val price: Double = 0.0,
    val image: String = "",
    val group: String = "",
    @SerialName("group_name") val groupName: String = "",
    @SerialName("is_featured") val isFeatured: Boolean = false,
    @SerialName("expiry_date") val expiryDate: String = "",
    @SerialName("stock_quantity") val stockQuantity: Int = 0,
    @SerialName("in_stock") val inStock: Boolean = true,
    @SerialName("review_count") val reviewCount: Int = 0,
    @SerialName("review_avg") val reviewAvg: Double = 0.0,
    @SerialName("related_products") val relatedProducts: List<ProductSummaryDto> = emptyList(),
    val categories: List<CategoryDto> = emptyList(),
    val metadata: JsonObject = JsonObject(emptyMap())
)
